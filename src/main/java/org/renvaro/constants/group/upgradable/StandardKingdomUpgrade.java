package org.renvaro.constants.group.upgradable;

import java.util.List;

import org.bukkit.Bukkit;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.placeholders.context.PlaceholderProvider;
import org.renvaro.utils.conditions.ConditionChain;
import org.renvaro.utils.config.ConfigSection;

/**
 * The plugin's kingdom upgrades (misc upgrades, powerups, champion upgrades) with the options of their config
 * section beside those of {@link KingdomUpgrade}: {@code name}, {@code can-be-disabled}, {@code conditions}
 * (conditions, each with the message that tells why the upgrade can't be bought) and {@code commands} (by level,
 * the console commands run when that level is bought).
 */
public interface StandardKingdomUpgrade extends KingdomUpgrade, Upgrade {
    /** The name of its config section. */
    default String getConfigName() {
        // Derived from the namespace, so a changed namespace moves the section read.
        return getNamespace().getConfigOptionName();
    }

    default KeyedYamlConfigAccessor getOption(String option) {
        return option(option);
    }

    @Override
    default double getUpgradeCost(PlaceholderProvider provider) {
        // Bridges Upgrade's cost to the cost formula; a missing formula still costs 0.
        return KingdomUpgrade.super.getUpgradeCost(provider);
    }

    @Override
    default int getMaxLevel(PlaceholderProvider provider) {
        // The provider is ignored: the limit comes from config alone.
        return getMaxLevel();
    }

    @Override
    default int getDefaultLevel(PlaceholderProvider provider) {
        // The provider is ignored here too.
        return getDefaultLevel();
    }

    @Override
    default String getDataName() {
        return getConfigName();
    }

    @Override
    default Messenger getDisplayName() {
        KeyedYamlConfigAccessor name = option("name");
        // Without a name option the raw config name is shown, with no capital added.
        return new StaticMessenger(name.isSet() ? name.getString() : getConfigName());
    }

    /** Whether a kingdom may turn it off (keeping its level). */
    default boolean canBeDisabled() {
        KeyedYamlConfigAccessor option = option("can-be-disabled");
        // Allowed unless the option is set to false.
        return !option.isSet() || option.getBoolean();
    }

    /**
     * The message of the first of its conditions that holds, or null if none does (it may be bought).
     */
    default Messenger evaluateConditions(PlaceholderProvider context) {
        // A missing conditions section means the upgrade may be bought.
        ConfigSection conditions = option("conditions").getSection() == null ? null : option("conditions").getSection().getSection();
        if (conditions == null) return null;
        ConditionChain<List<String>> chain = ConditionChain.parse(conditions, message -> message);
        List<String> messages = chain == null ? null : chain.evaluate(context);
        // All messages returned are joined with line breaks into one message; an empty list counts
        // as none.
        return messages == null || messages.isEmpty() ? null : new StaticMessenger(String.join("\n", messages));
    }

    /**
     * Runs, as the console, the commands of the level bought.
     */
    default void executeCommands(MessagePlaceholderProvider provider, int level) {
        List<String> commands = option("commands").getSection() == null ? null
                : option("commands").getSection().getSection().getStringList(String.valueOf(Math.abs(level)));
        if (commands == null) return;
        // The level placeholder also holds the absolute level.
        MessagePlaceholderProvider placeholders = provider.clone().raw("level", Math.abs(level));
        for (String command : commands)
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), MessageCompiler.compile(command).buildPlain(placeholders));
    }
}

package org.renvaro.constants.group.upgradable;

import java.util.Collection;

import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.namespace.Namespaced;
import org.renvaro.constants.namespace.NamespacedMap;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.compilers.expressions.MathExpression;

/**
 * Something a kingdom buys levels of with resource points. Each upgrade has its options in a config section:
 * {@code enabled}, {@code default-level}, {@code max-level}, {@code cost} (a formula of {@code lvl}, the current
 * level) and {@code scaling} (a formula of {@code lvl}, what the upgrade gives at that level).
 */
public interface KingdomUpgrade extends Namespaced {
    /**
     * The option of this upgrade's config section.
     */
    KeyedYamlConfigAccessor option(String option);

    default boolean isEnabled() {
        KeyedYamlConfigAccessor enabled = option("enabled");
        // Enabled unless the option is set to false; a missing option enables the upgrade.
        return !enabled.isSet() || enabled.getBoolean();
    }

    /**
     * The level a new kingdom starts with.
     */
    default int getDefaultLevel() {
        return option("default-level").getInt();
    }

    default int getMaxLevel() {
        return option("max-level").getInt();
    }

    /**
     * The cost of the next level.
     *
     * @param context holds {@code lvl}, the current level.
     */
    default double getUpgradeCost(PlaceholderContextProvider context) {
        MathExpression cost = option("cost").getMathExpression();
        // Without a cost formula the next level is free.
        return cost == null ? 0 : MathUtils.eval(cost, context);
    }

    /**
     * What the upgrade gives the kingdom at its current level; 0 if the upgrade has no scaling.
     */
    default double getScaling(Kingdom kingdom) {
        MathExpression scaling = option("scaling").getMathExpression();
        if (scaling == null) return 0;
        // lvl is the kingdom's current level of this upgrade; with a scaling of "lvl * 2", level 3
        // gives 6.
        return MathUtils.eval(scaling, new PlaceholderContextBuilder().withContext(kingdom).raw("lvl", kingdom.getUpgradeLevel(this)));
    }

    /**
     * The default level of each upgrade, by namespace.
     */
    static NamespacedMap<Integer> getDefaults(Collection<? extends KingdomUpgrade> upgrades) {
        NamespacedMap<Integer> defaults = new NamespacedMap<>();
        // One entry per upgrade namespace, holding the level a new kingdom starts at.
        for (KingdomUpgrade upgrade : upgrades) defaults.put(upgrade.getNamespace(), upgrade.getDefaultLevel());
        return defaults;
    }
}

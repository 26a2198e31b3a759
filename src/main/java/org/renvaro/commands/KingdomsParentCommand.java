package org.renvaro.commands;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.permissions.PermissionDefault;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.locale.Language;
import org.renvaro.locale.KingdomsLang;

/**
 * A command that holds subcommands. Its children register themselves in {@link #children} when created
 * with it as their parent. Typed alone, or with an unknown subcommand, it runs {@link #execute(CommandContext)},
 * which lists the subcommands the sender may use, unless a parent does something else.
 */
public abstract class KingdomsParentCommand extends KingdomsCommand {
    /**
     * The children by name, one map for each language.
     */
    protected final Map<Language, Map<String, KingdomsCommand>> children = new HashMap<>();

    public KingdomsParentCommand(@NotNull String name, boolean everyone) {
        super(name, everyone);
        // Keyed by class, so a second instance of the same class replaces the first. This runs
        // even when the command is disabled.
        KingdomsCommandHandler.PARENT_INSTANCES.put(getClass(), this);
    }

    public KingdomsParentCommand(@NotNull String name, @Nullable KingdomsParentCommand parent) {
        super(name, parent);
        KingdomsCommandHandler.PARENT_INSTANCES.put(getClass(), this);
    }

    public KingdomsParentCommand(@NotNull String name, @Nullable KingdomsParentCommand parent, @NotNull PermissionDefault permissionDefault) {
        super(name, parent, permissionDefault);
        KingdomsCommandHandler.PARENT_INSTANCES.put(getClass(), this);
    }

    public Collection<KingdomsCommand> getChildren(Language language) {
        Map<String, KingdomsCommand> map = children.get(language);
        // Empty when no child registered for that language, for example when all of them are
        // disabled.
        return map == null ? Collections.emptyList() : map.values();
    }

    /**
     * An unknown subcommand is reported; with none, the subcommands the sender may use are listed.
     */
    @Override
    public CommandResult execute(@NotNull CommandContext context) {
        if (context.args.length != 0) {
            // The whole typed line is echoed, e.g. "nation foo bar".
            context.sendError(KingdomsLang.COMMANDS_UNKNOWN_COMMAND, "cmd", getDisplayName() + ' ' + String.join(" ", context.args));
            return CommandResult.FAILED;
        }
        // Shows the first page of the children the sender may use.
        return org.renvaro.commands.general.others.CommandHelp.listCommands(context, getChildren(context.getLanguage()), 1);
    }

    @Override
    public @NotNull java.util.List<String> tabComplete(@NotNull CommandTabContext context) {
        // Only the first argument names a subcommand. A known subcommand is completed by itself,
        // as the lookup resolves it first.
        if (!context.isAtArg(0)) return emptyTab();
        return context.suggest(0, TabCompleteManager.usableNames(context.getMessageReceiver(), getChildren(context.getLanguage())));
    }
}

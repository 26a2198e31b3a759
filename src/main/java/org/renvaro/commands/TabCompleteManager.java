package org.renvaro.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.renvaro.locale.Language;
import org.renvaro.locale.LanguageManager;
import org.renvaro.main.Kingdoms;

/**
 * Completes {@code /k}: the names of the commands the sender may use while the first word is typed, then
 * what the typed command suggests for its arguments.
 */
public class TabCompleteManager implements TabCompleter {
    private final Kingdoms plugin;

    public TabCompleteManager(Kingdoms plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return handle(sender, args);
    }

    public static List<String> handle(CommandSender sender, String[] args) {
        // Nothing typed: no suggestions.
        if (args.length == 0) return Collections.emptyList();
        Language language = LanguageManager.localeOf(sender);

        // The word being typed is left out of the lookup, so a complete name still offers the others
        // that start with it.
        String[] typed = new String[args.length - 1];
        // For example, "nation sp" looks up "nation" only, and "sp" is completed against its
        // children.
        System.arraycopy(args, 0, typed, 0, typed.length);
        KingdomsCommandHandler.CommandInformation info = KingdomsCommandHandler.getCommand(language, typed);
        KingdomsCommand command = info.command;

        if (command == null) {
            // The words typed so far name no command, so nothing can be suggested.
            if (typed.length != 0) return Collections.emptyList();
            // Still on the first word: the top-level names the sender may use.
            return suggest(args[0], usableNames(sender, KingdomsCommandHandler.getCommands(language).values()));
        }
        // A command the sender may not use suggests nothing, not even for its arguments.
        if (!command.hasPermission(sender)) return Collections.emptyList();
        // The words after the command's own path, including the one being typed.
        String[] commandArgs = info.getCommandArguments(args);
        return command.tabComplete(new CommandTabContext(Kingdoms.get(), command, sender, commandArgs));
    }

    /**
     * The names of the commands the sender has the permission of.
     */
    public static List<String> usableNames(CommandSender sender, Collection<KingdomsCommand> commands) {
        List<String> names = new ArrayList<>();
        for (KingdomsCommand command : commands) {
            // The name as declared, not the lower-cased key it is registered under.
            if (command.hasPermission(sender)) names.add(command.getName());
        }
        return names;
    }

    private static List<String> suggest(String typed, List<String> names) {
        List<String> list = new ArrayList<>();
        String lower = typed.toLowerCase();
        for (String name : names) {
            // Case-insensitive prefix match. Matches keep their casing and are sorted.
            if (name.toLowerCase().startsWith(lower)) list.add(name);
        }
        Collections.sort(list);
        return list;
    }
}

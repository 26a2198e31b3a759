package org.renvaro.utils.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;

/**
 * A command written in a config, run by the player, or by the console when it starts with
 * {@code CONSOLE:}. {@code %name%} in it is replaced by the placeholder context's value for {@code name}.
 */
public final class ConfigCommand {
    private static final String CONSOLE_PREFIX = "CONSOLE:";

    private final boolean console;
    private final String command;

    private ConfigCommand(boolean console, String command) {
        this.console = console;
        this.command = command;
    }

    public static List<ConfigCommand> parse(List<String> lines) {
        List<ConfigCommand> commands = new ArrayList<>(lines.size());
        for (String line : lines) {
            String trimmed = line.trim();
            // Matched in any case, so console: works too. The English locale keeps the
            // upper-casing the same whatever the server's locale, e.g. for a Turkish i.
            boolean console = trimmed.toUpperCase(Locale.ENGLISH).startsWith(CONSOLE_PREFIX);
            if (console) trimmed = trimmed.substring(CONSOLE_PREFIX.length()).trim();
            // Only one leading slash is removed, because commands are dispatched without it.
            if (trimmed.startsWith("/")) trimmed = trimmed.substring(1);
            commands.add(new ConfigCommand(console, trimmed));
        }
        return commands;
    }

    /**
     * Runs the commands for the player, with {@code %player%} as the player's name.
     */
    public static void execute(Player player, List<String> commands) {
        // Every other placeholder is left as written.
        PlaceholderContextProvider settings = placeholder -> placeholder.equals("player") ? player.getName() : null;
        // The lines are parsed again on every call.
        execute(player, parse(commands), settings, false);
    }

    /**
     * Runs the commands. Without a player, the player's commands are skipped if
     * {@code ignoreIfPlayerNull} is true and are an error otherwise.
     */
    public static void execute(Player player, List<ConfigCommand> commands, PlaceholderContextProvider settings, boolean ignoreIfPlayerNull) {
        // Commands run in order; if one throws, the ones before it have already run.
        for (ConfigCommand command : commands) {
            String line = command.replacePlaceholders(settings);
            if (command.console) {
                // Console commands run even when there is no player.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
            } else if (player != null) {
                player.performCommand(line);
            } else if (!ignoreIfPlayerNull) {
                throw new IllegalStateException("No player to run the command: " + command.command);
            }
        }
    }

    private String replacePlaceholders(PlaceholderContextProvider settings) {
        StringBuilder builder = new StringBuilder(command.length());
        int from = 0;
        while (true) {
            // Each pair of % is tried as a name: 'give %player% 5%' for a player named Bo gives
            // 'give Bo 5%'.
            int start = command.indexOf('%', from);
            int end = start < 0 ? -1 : command.indexOf('%', start + 1);
            if (end < 0) break;
            Object value = settings.processPlaceholder(command.substring(start + 1, end));
            if (value == null) {
                // Not a placeholder of this context: the first % stays as written.
                builder.append(command, from, start + 1);
                // Moving just past the first % lets the closing % of an unknown name open the next
                // pair: '%x%player%' becomes '%xBo' when x is unknown.
                from = start + 1;
            } else {
                builder.append(command, from, start).append(value);
                from = end + 1;
            }
        }
        // Text after the last matched pair is kept, including a lone %.
        return builder.append(command, from, command.length()).toString();
    }

    @Override
    public String toString() {
        return (console ? CONSOLE_PREFIX : "") + command;
    }
}

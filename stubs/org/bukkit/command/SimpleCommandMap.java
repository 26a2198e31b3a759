// Stand-in for the game server's API (Bukkit): the plain command map, keeping commands by lower-case label.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ENGLISH).trim();
        boolean registered = register(command.getName(), prefix, command);
        for (String alias : command.getAliases()) register(alias, prefix, command);
        return registered;
    }

    private boolean register(String label, String prefix, Command command) {
        label = label.toLowerCase(Locale.ENGLISH).trim();
        knownCommands.put(prefix + ':' + label, command);
        return knownCommands.putIfAbsent(label, command) == null;
    }

    @Override
    public Command getCommand(String label) {
        return knownCommands.get(label.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] split = commandLine.split(" ", -1);
        Command command = getCommand(split[0]);
        if (command == null) return false;
        // Passes the label as typed, where Bukkit passes it lower-cased, and lets an executor's
        // exception escape, where Bukkit wraps it in a CommandException.
        command.execute(sender, split[0], Arrays.copyOfRange(split, 1, split.length));
        return true;
    }
}

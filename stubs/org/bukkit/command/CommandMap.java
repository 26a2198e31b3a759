// Stand-in for the game server's API (Bukkit): the server's commands by label, which runs a typed command line.
package org.bukkit.command;

public interface CommandMap {
    /**
     * Registers the command under its name and aliases, and under each of them prefixed with
     * {@code fallbackPrefix:}; a label already taken keeps its command, except the prefixed ones.
     *
     * @return whether the command got its own name.
     */
    boolean register(String fallbackPrefix, Command command);

    Command getCommand(String label);

    /**
     * Runs the command that the first word of the line names.
     *
     * @return false if no command has that label.
     */
    boolean dispatch(CommandSender sender, String commandLine);
}

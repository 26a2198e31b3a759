// Stand-in for the game server's API (Bukkit): a command with its name, aliases and description.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String description;
    private List<String> aliases;

    protected Command(String name) {this(name, "", new ArrayList<>());}

    protected Command(String name, String description, List<String> aliases) {
        this.name = name;
        this.description = description;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /**
     * In this stub this always gives an empty list, whereas Bukkit by default offers the names of
     * online players that match the last argument.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {return new ArrayList<>();}

    public String getName() {return name;}
    public String getDescription() {return description;}
    public Command setDescription(String description) {
        this.description = description;
        return this;
    }
    public List<String> getAliases() {return aliases;}
    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }
}

// Stand-in for the game server's API (Bukkit): a command that belongs to a plug-in and runs through its executor.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
        this.executor = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Calls the executor at once, unlike Bukkit, which first throws if the plug-in is
        // disabled, checks the sender's permission and wraps executor exceptions.
        return executor.onCommand(sender, this, label, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter tab = completer != null ? completer : (executor instanceof TabCompleter ? (TabCompleter) executor : null);
        List<String> result = tab == null ? null : tab.onTabComplete(sender, this, alias, args);
        return result == null ? super.tabComplete(sender, alias, args) : result;
    }

    public Plugin getPlugin() {return owningPlugin;}
    public CommandExecutor getExecutor() {return executor;}
    public void setExecutor(CommandExecutor executor) {this.executor = executor == null ? owningPlugin : executor;}
    public void setTabCompleter(TabCompleter completer) {this.completer = completer;}
}

// Stand-in for the game server's API (Bukkit): the base of a plug-in's main class; the stand-in server
// gives it its description and data folder through init before onLoad.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder, file;
    private Logger logger;
    private boolean enabled;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        // A plain java.util.logging logger named after the plug-in; Bukkit's own JavaPlugin gives
        // a PluginLogger, which puts the plug-in's name in brackets before each message.
        this.logger = Logger.getLogger(description.getName());
    }

    @Override public final String getName() {return description.getName();}
    @Override public final PluginDescriptionFile getDescription() {return description;}
    @Override public final File getDataFolder() {return dataFolder;}
    @Override public final Server getServer() {return server;}
    @Override public Logger getLogger() {return logger;}
    protected File getFile() {return file;}
    @Override public final boolean isEnabled() {return enabled;}

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override public void onLoad() {}
    @Override public void onEnable() {}
    @Override public void onDisable() {}

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {return false;}

    @Override
    public String toString() {return description.getFullName();}
}

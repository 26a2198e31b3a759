// Stand-in for the game server's API (Bukkit): the static entry point to the one running server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() {return server;}

    public static void setServer(Server server) {
        // Passing null here clears the server so another can be set. Bukkit refuses any second
        // call once a server is set, and it also logs the server version.
        if (Bukkit.server != null && server != null) throw new UnsupportedOperationException("Cannot redefine singleton Server");
        Bukkit.server = server;
    }

    public static Logger getLogger() {return server.getLogger();}
    public static PluginManager getPluginManager() {return server.getPluginManager();}
    public static BukkitScheduler getScheduler() {return server.getScheduler();}
    public static ConsoleCommandSender getConsoleSender() {return server.getConsoleSender();}
    public static Collection<? extends Player> getOnlinePlayers() {return server.getOnlinePlayers();}
    public static Player getPlayer(String name) {return server.getPlayer(name);}
    public static Player getPlayerExact(String name) {return server.getPlayerExact(name);}
    public static Player getPlayer(UUID id) {return server.getPlayer(id);}
    public static OfflinePlayer getOfflinePlayer(UUID id) {return server.getOfflinePlayer(id);}
    public static org.bukkit.entity.Entity getEntity(UUID id) {return server.getEntity(id);}
    public static World getWorld(String name) {return server.getWorld(name);}
    public static boolean isPrimaryThread() {return server.isPrimaryThread();}
    public static String getVersion() {return server.getVersion();}
    public static boolean dispatchCommand(org.bukkit.command.CommandSender sender, String commandLine) {return server.dispatchCommand(sender, commandLine);}
    public static void shutdown() {server.shutdown();}
    public static org.bukkit.plugin.ServicesManager getServicesManager() {return server.getServicesManager();}

    /** A chest inventory of the size (a multiple of 9) with the title, belonging to the holder. */
    public static org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, String title) {return server.createInventory(owner, size, title);}
    public static OfflinePlayer[] getOfflinePlayers() {return server.getOfflinePlayers();}

    public static org.bukkit.boss.BossBar createBossBar(String title, org.bukkit.boss.BarColor color, org.bukkit.boss.BarStyle style, org.bukkit.boss.BarFlag... flags) {
        // The bar is built here directly, whereas Bukkit asks the server for it.
        return new standin.server.StandInBossBar(title, color, style, flags);
    }

    public static org.bukkit.block.data.BlockData createBlockData(Material material) {return server.createBlockData(material);}

    public static org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size) {return createInventory(owner, size, "Chest");}
    /**
     * This stub keeps one fixed manager, whereas Bukkit asks the server for it.
     */
    private static final org.bukkit.scoreboard.ScoreboardManager scoreboardManager = new standin.server.StandInScoreboardManager();

    public static org.bukkit.scoreboard.ScoreboardManager getScoreboardManager() {return scoreboardManager;}

    /** The plug-in command of the name or alias; null when none. */
    public static org.bukkit.command.PluginCommand getPluginCommand(String name) {return server.getPluginCommand(name);}
}

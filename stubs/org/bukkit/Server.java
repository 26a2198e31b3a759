// Stand-in for the game server's API (Bukkit): the server, implemented by standin.server.StandInServer.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();
    String getVersion();
    Logger getLogger();
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ConsoleCommandSender getConsoleSender();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(String name);
    Player getPlayerExact(String name);
    Player getPlayer(UUID id);
    OfflinePlayer getOfflinePlayer(UUID id);
    org.bukkit.entity.Entity getEntity(UUID id);
    List<World> getWorlds();
    World getWorld(String name);
    PluginCommand getPluginCommand(String name);
    boolean isPrimaryThread();
    boolean dispatchCommand(CommandSender sender, String commandLine);
    void shutdown();
    CommandMap getCommandMap();
    org.bukkit.plugin.ServicesManager getServicesManager();

    org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, String title);

    /** Every player who has been on the server. */
    OfflinePlayer[] getOfflinePlayers();
    /** New block data of the material, in its default states. */
    org.bukkit.block.data.BlockData createBlockData(Material material);
}

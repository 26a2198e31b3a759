// Stand-in for the game server's API (Bukkit): the plug-ins, their listeners and the events sent to them.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public interface PluginManager {
    Plugin getPlugin(String name);
    Plugin[] getPlugins();
    boolean isPluginEnabled(String name);
    void enablePlugin(Plugin plugin);
    void disablePlugin(Plugin plugin);
    void registerEvents(Listener listener, Plugin plugin);
    void callEvent(Event event);
    void addPermission(Permission perm);
    void removePermission(Permission perm);
    void removePermission(String name);
    Permission getPermission(String name);
}

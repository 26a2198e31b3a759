// Stand-in for the game server's API (Bukkit): the services that plug-ins provide to each other.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);
    /** The most preferred provider registered for the service, or null. */
    <T> T load(Class<T> service);
}

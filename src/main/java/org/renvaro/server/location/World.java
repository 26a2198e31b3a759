package org.renvaro.server.location;

/**
 * A world of the server, known by its name.
 */
public interface World {
    /**
     * The name decides equality in BlockLocation3 and Location, and BukkitAdapter finds the Bukkit
     * world by it.
     */
    String getName();
}

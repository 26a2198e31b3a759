/*
 * Wraps a Bukkit world in the plugin's world type; the name, equality, hash and text all come from
 * the wrapped world.
 */
package org.renvaro.platform.bukkit.location;

import java.util.Objects;

import org.bukkit.World;

/**
 * A world of the Bukkit server.
 */
public final class BukkitWorld implements org.renvaro.server.location.World {
    private final World world;

    public BukkitWorld(World world) {
        this.world = Objects.requireNonNull(world, "world");
    }

    public World getBukkitWorld() {
        return world;
    }

    @Override
    public String getName() {
        return world.getName();
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only to another wrapper of an equal Bukkit world, never to another World type with
        // the same name.
        return obj instanceof BukkitWorld && ((BukkitWorld) obj).world.equals(world);
    }

    @Override
    public int hashCode() {
        return world.hashCode();
    }

    @Override
    public String toString() {
        return world.getName();
    }
}

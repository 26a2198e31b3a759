package org.renvaro.platform.bukkit.adapters;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.renvaro.platform.bukkit.location.BukkitWorld;
import org.renvaro.server.location.BlockLocation3;
import org.renvaro.server.location.Direction;
import org.renvaro.server.location.Location;

/**
 * Turns the plugin's own world, location and direction types into Bukkit's and back.
 * A null location gives null.
 */
public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static BukkitWorld adapt(World world) {
        return new BukkitWorld(world);
    }

    /**
     * The Bukkit world of a world, looked up by its name unless it already holds one.
     *
     * @throws IllegalStateException if the server has no world of that name.
     */
    public static World adapt(org.renvaro.server.location.World world) {
        // Unwrapped as it is, with no lookup by name.
        if (world instanceof BukkitWorld) return ((BukkitWorld) world).getBukkitWorld();
        World bukkitWorld = Bukkit.getWorld(world.getName());
        if (bukkitWorld == null) throw new IllegalStateException("No world named " + world.getName());
        return bukkitWorld;
    }

    public static org.bukkit.Location adapt(Location location) {
        if (location == null) return null;
        // A world the server doesn't know makes this throw IllegalStateException.
        return new org.bukkit.Location(adapt(location.getWorld()), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    public static Location adapt(org.bukkit.Location location) {
        if (location == null) return null;
        // A Bukkit location with no world fails here, since the plugin's Location and BukkitWorld
        // both require one.
        return new Location(adapt(location.getWorld()), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    /** The corner of the block, where its coordinates are smallest. */
    public static org.bukkit.Location adapt(BlockLocation3 location) {
        if (location == null) return null;
        // Yaw and pitch are left at 0.
        return new org.bukkit.Location(adapt(location.getWorld()), location.getX(), location.getY(), location.getZ());
    }

    public static BlockFace adapt(Direction direction) {
        // Matched by name, so each Direction needs a BlockFace of the same name; a name with no
        // match throws IllegalArgumentException.
        return BlockFace.valueOf(direction.name());
    }

    public static BlockLocation3 adaptLocation(Block block) {
        return new BlockLocation3(adapt(block.getWorld()), block.getX(), block.getY(), block.getZ());
    }
}

package org.renvaro.utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Helpers for places in a world: build limits and finding where a player can stand.
 */
public final class LocationUtils {
    private LocationUtils() {}

    /**
     * Whether no block can be placed at the location's height, below the world's bottom or at or above its top.
     */
    public static boolean exceedsBuildLimit(Location location) {
        World world = location.getWorld();
        int y = location.getBlockY();
        return y < world.getMinHeight() || y >= world.getMaxHeight();
    }

    public static Location getCenterOfBlock(Block block) {
        return block.getLocation().add(0.5, 0.5, 0.5);
    }

    /** {@code world, x, y, z} with the block coordinates. */
    public static String toReadableLocation(Location location) {
        return (location.getWorld() == null ? "null" : location.getWorld().getName()) + ", " +
                location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ();
    }

    /**
     * The block itself if it is air, else the first air block above it, or null if there is none below the
     * world's top.
     */
    public static Block findEmptyBlock(Block block) {
        World world = block.getWorld();
        for (int y = Math.max(block.getY(), world.getMinHeight()); y < world.getMaxHeight(); y++) {
            Block current = world.getBlockAt(block.getX(), y, block.getZ());
            if (current.getType().isAir()) return current;
        }
        return null;
    }

    /**
     * The first safe place at or above the location in its column, or null if there is none below the
     * world's top. The place keeps the location's x, z, yaw and pitch.
     *
     * @see #isSafe(World, int, int, int)
     */
    public static Location findSafeLocation(Location location) {
        World world = location.getWorld();
        for (int y = Math.max(location.getBlockY(), world.getMinHeight() + 1); y < world.getMaxHeight() - 1; y++) {
            if (isSafe(world, location.getBlockX(), y, location.getBlockZ())) return withBlockY(location, y);
        }
        return null;
    }

    /**
     * The location itself if it is safe, else the nearest safe place at most {@code radius} blocks away on
     * each axis (the block's centre, keeping yaw and pitch), or null if there is none.
     *
     * @see #isSafe(World, int, int, int)
     */
    public static Location findSafeLocation(Location location, int radius) {
        World world = location.getWorld();
        int x = location.getBlockX(), y = location.getBlockY(), z = location.getBlockZ();
        if (isSafe(world, x, y, z)) return location;

        Location nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double distance = dx * dx + dy * dy + dz * dz;
                    if (distance >= nearestDistance || !isSafe(world, x + dx, y + dy, z + dz)) continue;
                    nearestDistance = distance;
                    nearest = new Location(world, x + dx + 0.5, y + dy, z + dz + 0.5, location.getYaw(), location.getPitch());
                }
            }
        }
        return nearest;
    }

    /**
     * A player can stand with the feet at this block: it and the block above are air, inside the world's
     * heights, and the block below is neither air nor a liquid.
     */
    private static boolean isSafe(World world, int x, int y, int z) {
        if (y - 1 < world.getMinHeight() || y + 1 >= world.getMaxHeight()) return false;
        Material below = world.getBlockAt(x, y - 1, z).getType();
        return world.getBlockAt(x, y, z).getType().isAir() && world.getBlockAt(x, y + 1, z).getType().isAir() &&
                !below.isAir() && below != Material.WATER && below != Material.LAVA;
    }

    private static Location withBlockY(Location location, int y) {
        Location result = location.clone();
        result.setY(y);
        return result;
    }
}

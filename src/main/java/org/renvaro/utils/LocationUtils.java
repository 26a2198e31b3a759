package org.renvaro.utils;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.Vector;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.locale.messenger.ContextualMessenger;
import org.renvaro.locale.messenger.DefaultedMessenger;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.server.location.BlockPoint3D;

/**
 * Helpers for places in a world: build limits, finding where a player can stand, and the placeholders
 * and texts of locations in messages.
 */
public final class LocationUtils {
    /** The text of {@link #locationMessenger(SimpleLocation)}, as that of {@code LOCATIONS_CHUNK} with y. */
    private static final Messenger LOCATION =
            new StaticMessenger("{$s}%x%{$sep}, {$s}%y%{$sep}, {$s}%z% {$p}in {$s}%world%");

    private LocationUtils() {}

    /**
     * Whether no block can be placed at the location's height, below the world's bottom or at or above its top.
     */
    public static boolean exceedsBuildLimit(Location location) {
        World world = location.getWorld();
        int y = location.getBlockY();
        // The top is exclusive. In a world from -64 to 320, the highest block is at 319.
        return y < world.getMinHeight() || y >= world.getMaxHeight();
    }

    /**
     * Whether the block that the click would place, next to the clicked face, is out of the world's height;
     * false for a click on no block.
     */
    public static boolean exceedsBuildLimit(PlayerInteractEvent event) {
        Block clicked = event.getClickedBlock();
        // A click in the air has no block.
        if (clicked == null) return false;
        // The block placed is the one next to the clicked face. Clicking the top of a block at y
        // 319 checks y 320.
        return exceedsBuildLimit(clicked.getRelative(event.getBlockFace()).getLocation());
    }

    public static Location getCenterOfBlock(Block block) {
        // Half a block is added on y too, so the point is the block's middle, not its top.
        return block.getLocation().add(0.5, 0.5, 0.5);
    }

    /** {@code world, x, y, z} with the block coordinates. */
    public static String toReadableLocation(Location location) {
        // A location without a world prints "null" for the world instead of failing.
        return (location.getWorld() == null ? "null" : location.getWorld().getName()) + ", " +
                location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ();
    }

    /**
     * The block itself if it is air, else the first air block above it, or null if there is none below the
     * world's top.
     */
    public static Block findEmptyBlock(Block block) {
        World world = block.getWorld();
        // Starts at the world's bottom when the block lies below it.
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
        // Starts one above the bottom so the block below stays inside the world. It stops two
        // below the top so the block above does too, matching the checks in isSafe.
        for (int y = Math.max(location.getBlockY(), world.getMinHeight() + 1); y < world.getMaxHeight() - 1; y++) {
            // y becomes the block's floor, while x and z keep their fractions.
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
        // A safe starting location is returned as it is, not centred.
        if (isSafe(world, x, y, z)) return location;

        Location nearest = null;
        // Squared distances are compared, since the nearest place needs no square root.
        double nearestDistance = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double distance = dx * dx + dy * dy + dz * dz;
                    // The distance test comes first, so isSafe isn't run for farther places. With
                    // >=, the first of equally near places in loop order wins. Radius r checks
                    // (2r+1)^3 blocks, e.g. 1331 for radius 5. A negative radius finds nothing and
                    // gives null.
                    if (distance >= nearestDistance || !isSafe(world, x + dx, y + dy, z + dz)) continue;
                    nearestDistance = distance;
                    // The block's centre on x and z, with y at its floor.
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
        // This also keeps the block reads below from using heights outside the world.
        if (y - 1 < world.getMinHeight() || y + 1 >= world.getMaxHeight()) return false;
        Material below = world.getBlockAt(x, y - 1, z).getType();
        // Water and lava are the only solid-looking types refused below the feet.
        return world.getBlockAt(x, y, z).getType().isAir() && world.getBlockAt(x, y + 1, z).getType().isAir() &&
                !below.isAir() && below != Material.WATER && below != Material.LAVA;
    }

    private static Location withBlockY(Location location, int y) {
        // Cloned so the caller's location is left unchanged.
        Location result = location.clone();
        result.setY(y);
        return result;
    }

    /**
     * The placeholders {@code x}, {@code z} and {@code world} of the chunk, as key/value pairs (for
     * {@code LOCATIONS_CHUNK}).
     */
    public static Object[] getChunkEdits(SimpleChunkLocation chunk) {
        // Keys and values alternate, each key first.
        return new Object[]{"x", chunk.getX(), "z", chunk.getZ(), "world", chunk.getWorld()};
    }

    /** Adds the chunk's {@code x}, {@code z} and {@code world}, each key after the prefix. */
    public static void getChunkEdits(MessagePlaceholderProvider builder, SimpleChunkLocation chunk, String prefix) {
        // With prefix "from_", the keys are from_x, from_z and from_world.
        builder.raw(prefix + "x", chunk.getX())
                .raw(prefix + "z", chunk.getZ())
                .raw(prefix + "world", chunk.getWorld());
    }

    /** Adds the block's {@code x}, {@code y}, {@code z} and {@code world}, each key after the prefix. */
    public static void getLocationEdits(MessagePlaceholderProvider builder, SimpleLocation location, String prefix) {
        builder.raw(prefix + "x", location.getX())
                .raw(prefix + "y", location.getY())
                .raw(prefix + "z", location.getZ())
                .raw(prefix + "world", location.getWorld());
    }

    /** The block's place as a message: {@code x, y, z in world}. */
    public static Messenger locationMessenger(SimpleLocation location) {
        MessagePlaceholderProvider context = new MessagePlaceholderProvider();
        // No prefix is added, so the keys match %x%, %y%, %z% and %world% in LOCATION.
        getLocationEdits(context, location, "");
        return new ContextualMessenger(LOCATION, context);
    }

    /** The point's coordinates as message text: {@code x, y, z}. */
    public static String parseLocation(BlockPoint3D point) {
        // Uses the same {$s} and {$sep} markers as LOCATION, but without the world.
        return "{$s}" + point.getX() + "{$sep}, {$s}" + point.getY() + "{$sep}, {$s}" + point.getZ();
    }

    /**
     * The mean distance, in chunks, from the chunk to each of the chunks in its world; 0 when none of
     * them is in its world.
     */
    public static double averageDistanceBetween(SimpleChunkLocation from, Collection<SimpleChunkLocation> chunks) {
        double total = 0;
        int count = 0;
        for (SimpleChunkLocation chunk : chunks) {
            // Chunks of other worlds are left out of both the sum and the count.
            if (!chunk.getWorld().equals(from.getWorld())) continue;
            // Straight-line distance: chunks (0, 0) and (3, 4) are 5 apart.
            total += Math.hypot(chunk.getX() - from.getX(), chunk.getZ() - from.getZ());
            count++;
        }
        return count == 0 ? 0 : total / count;
    }

    /**
     * The world's name in the reader's language: the {@code worlds.<world>} entry of the language file,
     * else the name itself.
     */
    public static Messenger translateWorld(String world) {
        return DefaultedMessenger.oneOf(new LanguageEntryMessenger("worlds", world), () -> new StaticMessenger(world));
    }

    /**
     * The side the player looks towards: {@link BlockFace#UP} or {@link BlockFace#DOWN} when looking more
     * than 45 degrees up or down, else the nearest of the four compass sides.
     */
    public static BlockFace getPlayerBlockFace(Player player) {
        Location location = player.getLocation();
        float pitch = location.getPitch();
        // Negative pitch looks up. Exactly 45 up or down still counts as a compass side.
        if (pitch < -45) return BlockFace.UP;
        if (pitch > 45) return BlockFace.DOWN;

        // Yaw 0 looks south (+z), 90 west, 180 north and 270 east.
        int quarter = Math.floorMod(Math.round(location.getYaw() / 90f), 4);
        // Math.round picks the nearest quarter and floorMod wraps negative yaws. For example, yaw
        // -100 rounds to -1, which gives 3 (east).
        switch (quarter) {
            case 0: return BlockFace.SOUTH;
            case 1: return BlockFace.WEST;
            case 2: return BlockFace.NORTH;
            default: return BlockFace.EAST;
        }
    }

    /**
     * Pushes the entity away from the origin with the strength, and up by the extra vertical speed. An entity
     * standing at the origin itself is only pushed up.
     */
    public static void knockback(Vector origin, Entity entity, double strength, double vertical) {
        Vector direction = entity.getLocation().toVector().subtract(origin);
        // Normalising first makes the push the same strength at any distance.
        if (direction.lengthSquared() > 0) direction.normalize().multiply(strength);
        // The vertical speed is added after scaling, on top of any upward part of the direction.
        direction.setY(direction.getY() + vertical);
        // This replaces the entity's velocity rather than adding to it.
        entity.setVelocity(direction);
    }
}

package org.renvaro.constants.land.location;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.server.location.BlockPoint3D;
import org.renvaro.server.location.BlockVector3;

/**
 * A block of a world, known by the world's name and the block's coordinates. Used as a key, so it's
 * immutable.
 */
public class SimpleLocation implements BlockPoint3D {
    private final @NonNull String world;
    private final int x, y, z;

    public SimpleLocation(@NonNull String world, int x, int y, int z) {
        this.world = Objects.requireNonNull(world, "Location world cannot be null");
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static @NonNull SimpleLocation of(@NonNull Block block) {
        return new SimpleLocation(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }

    public static @NonNull SimpleLocation of(org.bukkit.@NonNull Location location) {
        return new SimpleLocation(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public static @NonNull SimpleLocation of(org.renvaro.server.location.@NonNull Location location) {
        return new SimpleLocation(location.getWorld().getName(),
                (int) Math.floor(location.getX()), (int) Math.floor(location.getY()), (int) Math.floor(location.getZ()));
    }

    public static @NonNull SimpleLocation of(@NonNull String world, @NonNull BlockVector3 vector) {
        return new SimpleLocation(world, vector.getX(), vector.getY(), vector.getZ());
    }

    public @NonNull String getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    public @Nullable World getBukkitWorld() {
        return Bukkit.getWorld(world);
    }

    /**
     * The block, or null if the world isn't loaded.
     */
    public @Nullable Block getBlock() {
        World bukkitWorld = getBukkitWorld();
        return bukkitWorld == null ? null : bukkitWorld.getBlockAt(x, y, z);
    }

    /**
     * The corner of the block in its world (the world is null if it isn't loaded).
     */
    public org.bukkit.@NonNull Location toBukkitLocation() {
        return new org.bukkit.Location(getBukkitWorld(), x, y, z);
    }

    public @NonNull SimpleChunkLocation toSimpleChunkLocation() {
        return new SimpleChunkLocation(world, SimpleChunkLocation.toChunkCoordinate(x), SimpleChunkLocation.toChunkCoordinate(z));
    }

    public @NonNull BlockVector3 toBlockVector() {
        return BlockVector3.of(x, y, z);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SimpleLocation)) return false;
        SimpleLocation other = (SimpleLocation) obj;
        return x == other.x && y == other.y && z == other.z && world.equals(other.world);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (31 * world.hashCode() + x) + y) + z;
    }

    @Override
    public String toString() {
        return world + ", " + x + ", " + y + ", " + z;
    }

    /**
     * The squared distance to the other block, whichever worlds the two are in.
     */
    public double distanceSquaredIgnoreWorld(@NonNull SimpleLocation other) {
        double dx = getX() - other.getX(), dy = getY() - other.getY(), dz = getZ() - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }
}

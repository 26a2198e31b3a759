package org.renvaro.constants.land.location;

import java.util.Objects;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.land.Land;
import org.renvaro.server.location.BlockPoint3D;
import org.renvaro.server.location.BlockVector2;

/**
 * A chunk (16×16 column of blocks) of a world, known by the world's name and the chunk's
 * coordinates. Used as a key for lands, so it's immutable.
 */
public class SimpleChunkLocation {
    private final @NonNull String world;
    /**
     * All fields are final, so an instance can key a map without its hash changing.
     */
    private final int x, z;

    public SimpleChunkLocation(@NonNull String world, int x, int z) {
        this.world = Objects.requireNonNull(world, "Chunk world cannot be null");
        this.x = x;
        this.z = z;
    }

    /**
     * The chunk of a block coordinate: a block at x = -1 is in chunk -1, not 0.
     */
    public static int toChunkCoordinate(int block) {
        // An arithmetic shift rounds down, where division by 16 rounds toward zero. For example,
        // -1 >> 4 = -1, -17 >> 4 = -2, 15 >> 4 = 0 and 16 >> 4 = 1.
        return block >> 4;
    }

    private static int toChunkCoordinate(double block) {
        // Floor before the cast: (int) -0.5 is 0, which would give chunk 0, but the floor of -0.5
        // is -1, which gives chunk -1.
        return toChunkCoordinate((int) Math.floor(block));
    }

    public static @NonNull SimpleChunkLocation of(org.bukkit.@NonNull Location location) {
        // The location must have a world; a null world throws here.
        return new SimpleChunkLocation(location.getWorld().getName(), toChunkCoordinate(location.getX()), toChunkCoordinate(location.getZ()));
    }

    public static @NonNull SimpleChunkLocation of(@NonNull Block block) {
        return new SimpleChunkLocation(block.getWorld().getName(), toChunkCoordinate(block.getX()), toChunkCoordinate(block.getZ()));
    }

    public static @NonNull SimpleChunkLocation of(org.renvaro.server.location.@NonNull Location location) {
        return new SimpleChunkLocation(location.getWorld().getName(), toChunkCoordinate(location.getX()), toChunkCoordinate(location.getZ()));
    }

    public @NonNull String getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public @Nullable World getBukkitWorld() {
        // Bukkit answers null when no world of that name is loaded.
        return Bukkit.getWorld(world);
    }

    /**
     * The loaded land of this chunk, if any.
     */
    public @Nullable Land getLand() {
        return Land.getLand(this);
    }

    public @NonNull SimpleChunkLocation getRelative(int x, int z) {
        // The parameters shadow the fields and are offsets: this.x and this.z are the chunk's own
        // coordinates.
        return new SimpleChunkLocation(world, this.x + x, this.z + z);
    }

    /**
     * The chunks of the square of the given radius around this one, row by row.
     *
     * @param includeSelf whether this chunk itself is included.
     */
    public @NonNull SimpleChunkLocation[] getChunksAround(int radius, boolean includeSelf) {
        // side = 2r + 1. Radius 1 gives 3 × 3 = 9 chunks, or 8 without this one. Expects radius ≥
        // 0.
        int side = radius * 2 + 1;
        SimpleChunkLocation[] chunks = new SimpleChunkLocation[side * side - (includeSelf ? 0 : 1)];
        int i = 0;
        // The outer loop runs over x and the inner over z. For radius 1: (-1,-1), (-1,0), (-1,1),
        // (0,-1) and so on.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (!includeSelf && dx == 0 && dz == 0) continue;
                chunks[i++] = getRelative(dx, dz);
            }
        }
        return chunks;
    }

    /**
     * The first answer that the finder gives (not null) for the chunks within the radius, this one included,
     * in the order of {@link #getChunksAround(int, boolean)}; the default when it answers none.
     */
    public <T> T findFromSurroundingChunks(int radius, T defaultValue, @NonNull Function<SimpleChunkLocation, T> finder) {
        // This chunk is not asked first; with radius 1 it is the fifth. The first non-null answer
        // in grid order wins, not the nearest one.
        for (SimpleChunkLocation chunk : getChunksAround(radius, true)) {
            T found = finder.apply(chunk);
            if (found != null) return found;
        }
        return defaultValue;
    }

    /**
     * Whether the block (in this chunk's world) lies within this chunk.
     */
    public boolean isInChunk(@NonNull BlockPoint3D block) {
        // Only coordinates are compared; the block's world is not checked.
        return toChunkCoordinate(block.getX()) == x && toChunkCoordinate(block.getZ()) == z;
    }

    public boolean equalsIgnoreWorld(@NonNull SimpleChunkLocation other) {
        // Only the coordinates are compared; chunks of different worlds with the same x and z are
        // equal here.
        return x == other.x && z == other.z;
    }

    /**
     * The loaded or loading chunk of the world; fails if the world isn't loaded.
     */
    public @NonNull Chunk toChunk() {
        World bukkitWorld = getBukkitWorld();
        if (bukkitWorld == null) throw new IllegalStateException("World not loaded: " + world);
        // Bukkit's getChunkAt loads the chunk if it is not loaded.
        return bukkitWorld.getChunkAt(x, z);
    }

    /**
     * The block coordinates (x, z) of the chunk's corner with the lowest x and z.
     */
    public @NonNull BlockVector2 toLocationXZ() {
        // Chunk times 16: chunk -1 starts at block -16, and chunk 2 at block 32.
        return BlockVector2.of(x << 4, z << 4);
    }

    public @NonNull BlockVector2 toBlockVector() {
        return BlockVector2.of(x, z);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SimpleChunkLocation)) return false;
        SimpleChunkLocation other = (SimpleChunkLocation) obj;
        // The world is compared by name, case-sensitively.
        return x == other.x && z == other.z && world.equals(other.world);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal chunks hash alike.
        return 31 * (31 * world.hashCode() + x) + z;
    }

    @Override
    public String toString() {
        return world + ", " + x + ", " + z;
    }
}

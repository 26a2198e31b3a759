/*
 * An immutable block position tied to a world; offsets and vector conversion return new objects,
 * and equality compares worlds by name.
 */
package org.renvaro.server.location;

import java.util.Objects;

/**
 * A block's position in a world.
 */
public final class BlockLocation3 implements BlockPoint3D {
    private final World world;
    private final int x, y, z;

    public BlockLocation3(World world, int x, int y, int z) {
        // A world is required because equals, hashCode and toString all read its name.
        this.world = Objects.requireNonNull(world, "world");
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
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

    /** The block at the given offset from this one, in the same world. */
    public BlockLocation3 add(int x, int y, int z) {
        return new BlockLocation3(world, this.x + x, this.y + y, this.z + z);
    }

    public BlockVector3 toVector() {
        // Drops the world and keeps only the coordinates.
        return BlockVector3.of(x, y, z);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BlockLocation3)) return false;
        BlockLocation3 other = (BlockLocation3) obj;
        // Worlds match by name, so two World objects of different classes with the same name count
        // as the same place.
        return x == other.x && y == other.y && z == other.z && world.getName().equals(other.world.getName());
    }

    @Override
    public int hashCode() {
        // Hashes the world's name rather than the world itself, to stay consistent with equals.
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return world.getName() + ", " + x + ", " + y + ", " + z;
    }
}

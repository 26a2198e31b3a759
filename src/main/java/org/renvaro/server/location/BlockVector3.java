/*
 * An immutable block position in no world; it converts to a chunk position or, given a world, to a
 * BlockLocation3, and compares by coordinates alone.
 */
package org.renvaro.server.location;

/**
 * A point on the block grid, in no particular world.
 */
public final class BlockVector3 implements BlockPoint3D {
    private final int x, y, z;

    private BlockVector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockVector3 of(int x, int y, int z) {
        return new BlockVector3(x, y, z);
    }

    public static BlockVector3 of(BlockPoint3D point) {
        // Copies the coordinates of any grid point, e.g. a BlockLocation3, leaving its world
        // behind.
        return new BlockVector3(point.getX(), point.getY(), point.getZ());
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

    /** The position of the chunk (16 by 16 blocks) this block lies in. */
    public BlockVector2 getChunkLocation() {
        // The arithmetic shift divides by 16 rounding down, so x = -1 gives chunk -1 and x = 17
        // gives chunk 1.
        return BlockVector2.of(x >> 4, z >> 4);
    }

    public BlockLocation3 inWorld(World world) {
        return new BlockLocation3(world, x, y, z);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BlockVector3)) return false;
        BlockVector3 other = (BlockVector3) obj;
        return x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        // Combines the coordinates with the factor 31; equal vectors always get equal hashes.
        return (31 * x + y) * 31 + z;
    }

    @Override
    public String toString() {
        return x + ", " + y + ", " + z;
    }
}

package org.renvaro.server.location;

/**
 * A point on the block grid seen from above (x and z), e.g. a chunk's position.
 */
public final class BlockVector2 {
    private final int x, z;

    private BlockVector2(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public static BlockVector2 of(int x, int z) {
        return new BlockVector2(x, z);
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BlockVector2)) return false;
        BlockVector2 other = (BlockVector2) obj;
        return x == other.x && z == other.z;
    }

    @Override
    public int hashCode() {
        // Unequal vectors can share a hash, e.g. (0, 31) and (1, 0) both give 31; equals still
        // tells them apart.
        return 31 * x + z;
    }

    @Override
    public String toString() {
        return x + ", " + z;
    }
}

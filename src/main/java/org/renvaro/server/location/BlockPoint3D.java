package org.renvaro.server.location;

/**
 * A point on the block grid.
 */
public interface BlockPoint3D {
    /**
     * Whole block coordinates; BlockLocation3 has a world with them, BlockVector3 does not.
     */
    int getX();

    int getY();

    int getZ();
}

/*
 * Describes the space a building occupies: its block set, its center, its bounding corners and the
 * chunks it spans.
 */
package org.renvaro.constants.land.building;

import java.util.Set;

import org.renvaro.server.location.BlockVector2;
import org.renvaro.server.location.BlockVector3;
import org.renvaro.server.location.Vector3;

/**
 * The blocks a building occupies.
 */
public interface Region {
    Set<BlockVector3> getBlocks();

    Vector3 getCenter();

    BlockVector3 getMinimumPoint();

    BlockVector3 getMaximumPoint();

    Set<BlockVector2> getChunks();

    /**
     * Membership is an exact lookup in the block set, not a bounding-box test.
     */
    default boolean contains(BlockVector3 block) {
        return getBlocks().contains(block);
    }
}

package org.renvaro.constants.land.building;

import org.renvaro.server.location.BlockVector3;

/**
 * Chooses which blocks of a region a construction handles.
 */
@FunctionalInterface
public interface RegionFilter {
    /**
     * Return true for each block the construction should handle.
     */
    boolean accepts(BlockVector3 block);
}

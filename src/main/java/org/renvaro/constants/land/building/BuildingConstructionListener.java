package org.renvaro.constants.land.building;

import org.renvaro.server.location.BlockVector2;

/**
 * Told about the changes of a construction.
 */
public interface BuildingConstructionListener {
    /**
     * Empty defaults, so a listener overrides only the events it needs.
     */
    default void onStateChange(BuildingConstructionState from, BuildingConstructionState to) {}

    default void onChunkStateChange(BlockVector2 chunk, boolean loaded) {}
}

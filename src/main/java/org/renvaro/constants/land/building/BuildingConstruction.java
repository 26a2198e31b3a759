package org.renvaro.constants.land.building;

import java.time.Duration;
import java.util.Map;

import org.renvaro.constants.land.building.info.BuildingConstructionValidation;
import org.renvaro.constants.land.building.info.BuildingSettings;
import org.renvaro.server.location.BlockVector2;
import org.renvaro.server.location.BlockVector3;

/**
 * A building whose blocks are placed over time. A Java interface, so that Kotlin callers read its
 * getters as properties ({@code construction.lastState}).
 */
public interface BuildingConstruction {
    BuildingConstructionType getType();

    BuildingConstructionState getState();

    BuildingConstructionState getLastState();

    /**
     * Chunk events may change whether all the construction's chunks are loaded.
     */
    boolean isLoaded();

    void prepare(BuildingSettings settings);

    void start();

    void resume();

    void pause();

    void continueLastState();

    /**
     * @return whether all its chunks are loaded now.
     */
    boolean onChunkLoad(BlockVector2 vector);

    boolean onChunkUnload(BlockVector2 vector);

    void addListener(BuildingConstructionListener listener);

    Duration getTimePassed();

    Duration getDuration();

    default Duration getTimeRemaining() {
        Duration remaining = getDuration().minus(getTimePassed());
        // Clamped at zero. For example, a 10-minute duration with 12 minutes passed gives zero,
        // not minus 2 minutes.
        return remaining.isNegative() ? Duration.ZERO : remaining;
    }

    /**
     * What each block of the construction's grid holds now against what it needs.
     */
    Map<BlockVector3, BuildingConstructionValidation> validateBlocks();
}

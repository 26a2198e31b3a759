/*
 * Holds what a construction is asked to build as one immutable value: the construction type, the
 * origin block, the facing and the level settings, each read back through a getter.
 */
package org.renvaro.constants.land.building.info;

import org.renvaro.constants.land.building.BuildingConstructionType;
import org.renvaro.server.location.BlockLocation3;
import org.renvaro.server.location.Direction;

/**
 * What a construction is asked to build: where, facing which way, with which settings.
 */
public final class BuildingSchematic {
    private final BuildingConstructionType type;
    private final BlockLocation3 origin;
    private final Direction facing;
    private final BuildingSettings settings;

    /**
     * No argument is checked for null here; each is stored as given.
     */
    public BuildingSchematic(BuildingConstructionType type, BlockLocation3 origin, Direction facing, BuildingSettings settings) {
        this.type = type;
        this.origin = origin;
        this.facing = facing;
        this.settings = settings;
    }

    public BuildingConstructionType getType() {
        return type;
    }

    public BlockLocation3 getOrigin() {
        return origin;
    }

    public Direction getFacing() {
        return facing;
    }

    public BuildingSettings getSettings() {
        return settings;
    }
}

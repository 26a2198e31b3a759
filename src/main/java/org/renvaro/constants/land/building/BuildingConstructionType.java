package org.renvaro.constants.land.building;

/**
 * What a construction does; each type has its own build duration in the style's settings.
 */
public enum BuildingConstructionType {
    /**
     * Each constant is a key of the style settings' build durations.
     */
    CONSTRUCTING,
    UPGRADING,
    REPAIRING,
    DEMOLISHING,
    /** Only shows where the blocks would go; never built. */
    PREVIEW
}

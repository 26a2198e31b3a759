package org.renvaro.managers.buildings.limit;

/**
 * The building limits a kingdom can reach.
 */
public enum BuildingLimitType {
    /** All buildings of the type in the kingdom. */
    TOTAL,
    /** Buildings of the type in one land. */
    PER_LAND,
    /** Buildings of one style in the kingdom. */
    STYLE_TOTAL,
    /** Buildings of one style in one land. */
    STYLE_PER_LAND
}

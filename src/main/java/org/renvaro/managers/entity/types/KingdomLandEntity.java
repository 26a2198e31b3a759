package org.renvaro.managers.entity.types;

import org.renvaro.constants.land.Land;

/**
 * An entity that comes from a land (e.g. spawned by one of its buildings).
 */
public interface KingdomLandEntity extends KingdomEntity {
    /**
     * The land the entity came from.
     */
    Land getLand();
}

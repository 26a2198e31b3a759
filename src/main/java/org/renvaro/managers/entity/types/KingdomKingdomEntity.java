package org.renvaro.managers.entity.types;

import org.renvaro.constants.group.Kingdom;

/**
 * An entity that fights for a kingdom (e.g. its champion).
 */
public interface KingdomKingdomEntity extends KingdomEntity {
    /**
     * The kingdom the entity fights for.
     */
    Kingdom getKingdom();
}

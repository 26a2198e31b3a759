package org.renvaro.abstraction;

import org.renvaro.constants.land.Land;

/**
 * Something that concerns a land, such as an event.
 */
public interface LandOperator {
    /**
     * Has no nullness annotation, unlike the group and player getters.
     */
    Land getLand();
}

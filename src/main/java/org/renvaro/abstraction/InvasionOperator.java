package org.renvaro.abstraction;

import org.renvaro.managers.invasions.Invasion;

/**
 * Something that concerns an invasion, such as an event.
 */
public interface InvasionOperator {
    /**
     * Has no nullness annotation, unlike the group getters.
     */
    Invasion getInvasion();
}

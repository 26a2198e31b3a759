package org.renvaro.constants.land;

import org.renvaro.constants.land.location.SimpleLocation;

/**
 * Something placed in a land that occupies blocks and is handled by a {@link KingdomBuildingHandler}
 * when it is broken, clicked, upgraded or repaired: a building or a protection sign.
 */
public interface KingdomBlock {
    SimpleLocation getOrigin();

    /**
     * The land it stands in; that land keeps it among its kingdom blocks by position.
     */
    Land getLand();

    /**
     * The handler that decides what breaking or clicking this block does.
     */
    KingdomBuildingHandler<?> getKingdomBlockHandler();
}

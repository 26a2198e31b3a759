package org.renvaro.abstraction;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * Something that concerns a player, such as an event.
 */
public interface PlayerOperator {
    /**
     * May be null; callers check it before using the player.
     */
    @Nullable KingdomPlayer getPlayer();
}

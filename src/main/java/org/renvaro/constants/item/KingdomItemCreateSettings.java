package org.renvaro.constants.item;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * Who an item of a building is made for: the kingdom that owns the building it places, and the
 * player who asked for it (null when no player did).
 */
public final class KingdomItemCreateSettings {
    private final Kingdom owningKingdom;
    private final KingdomPlayer requestedBy;

    /**
     * Neither argument is checked; requestedBy is null when no player asked.
     */
    public KingdomItemCreateSettings(Kingdom owningKingdom, KingdomPlayer requestedBy) {
        this.owningKingdom = owningKingdom;
        this.requestedBy = requestedBy;
    }

    public Kingdom getOwningKingdom() {
        return owningKingdom;
    }

    public KingdomPlayer getRequestedBy() {
        return requestedBy;
    }
}

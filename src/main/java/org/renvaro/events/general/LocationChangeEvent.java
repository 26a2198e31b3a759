package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.events.KingdomsEvent;
import org.renvaro.server.location.Location;

/**
 * Fired before a location of a group (its home, its spawn) changes; listeners may replace the new
 * location, which may be null to remove it, or cancel.
 */
public abstract class LocationChangeEvent extends KingdomsEvent implements Cancellable, PlayerOperator {
    /**
     * Not final, so listeners can replace it. Null removes the location.
     */
    private @Nullable Location newLocation;

    /**
     * Concrete subclasses must supply isCancelled, setCancelled and getHandlers, none of which is
     * implemented here.
     */
    protected LocationChangeEvent(@Nullable Location newLocation) {
        this.newLocation = newLocation;
    }

    public @Nullable Location getNewLocation() {
        return newLocation;
    }

    public void setNewLocation(@Nullable Location newLocation) {
        this.newLocation = newLocation;
    }

    /**
     * The location before the change.
     */
    public abstract @Nullable Location getOldLocation();
}

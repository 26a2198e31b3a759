/*
 * Signals the end of a mass war with no data attached; it is not Cancellable, so listeners can
 * only react.
 */
package org.renvaro.events.masswar;


import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired when a mass war ends.
 */
public class MassWarEndEvent extends KingdomsEvent {
    private static final HandlerList handlerList = new HandlerList();

    /**
     * Takes nothing, since the event carries no state beyond its handler list.
     */
    public MassWarEndEvent() {
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

}

/*
 * Asks listeners whether a mass war may start. The only state is the cancelled flag, which starts
 * false and carries no details of the war.
 */
package org.renvaro.events.masswar;


import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a mass war starts; cancelling it keeps it from starting.
 */
public class MassWarStartEvent extends KingdomsEvent implements Cancellable {
    private static final HandlerList handlerList = new HandlerList();
    /**
     * A later listener calling setCancelled(false) undoes an earlier cancel, since the flag is
     * simply overwritten.
     */
    private boolean cancelled;

    public MassWarStartEvent() {
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

}

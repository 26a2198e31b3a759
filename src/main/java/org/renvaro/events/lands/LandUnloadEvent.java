/*
 * Gives listeners the land about to be dropped from memory through the LandOperator getter. With
 * no cancel flag, a listener cannot keep the land loaded.
 */
package org.renvaro.events.lands;


import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.LandOperator;
import org.renvaro.constants.land.Land;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a land is removed from memory.
 */
public class LandUnloadEvent extends KingdomsEvent implements LandOperator {
    private static final HandlerList handlerList = new HandlerList();
    /**
     * Set once in the constructor; getLand returns this same object.
     */
    private final Land land;

    public LandUnloadEvent(Land land) {
        this.land = land;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public Land getLand() {
        return land;
    }

}

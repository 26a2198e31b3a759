/*
 * Hands listeners the lands of one finished load batch; it has no cancel flag, so listeners can
 * only react to it.
 */
package org.renvaro.events.lands;

import java.util.Collection;

import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.Land;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired off the main thread after a batch of lands was loaded.
 */
public class AsyncBatchLandLoadEvent extends KingdomsEvent {
    private static final HandlerList handlerList = new HandlerList();
    private final Collection<Land> lands;

    public AsyncBatchLandLoadEvent(Collection<Land> lands) {
        // Passes true to the parent constructor, where the other land events call it with no
        // argument.
        super(true);
        // Keeps the given collection itself, so getLands returns that same object.
        this.lands = lands;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    public Collection<Land> getLands() {
        return lands;
    }

}

/*
 * Collects an extractor's gathered resource points, with no causing Bukkit event and an optional
 * collecting player; getItem exposes the extractor under a typed accessor.
 */
package org.renvaro.events.items.structures;

import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.structures.objects.Extractor;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomItemEvent;

/**
 * A player collecting the resource points an extractor has gathered; cancelling it collects nothing.
 */
public class ExtractorCollectEvent extends KingdomItemEvent<Extractor> {
    private static final HandlerList HANDLERS = new HandlerList();

    public ExtractorCollectEvent(@Nullable KingdomPlayer player, Extractor extractor) {
        // The cause passed here is always null; only the player and the extractor are recorded.
        super(null, player, extractor);
    }

    /** The extractor collected from. */
    public Extractor getItem() {
        return getBuilding();
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}

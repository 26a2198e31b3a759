package org.renvaro.events.items;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * A building being removed from its land (broken, sold, over a limit...); cancelling it keeps the
 * building.
 */
public class KingdomBuildingRemoveEvent<B extends KingdomBuilding<?>> extends KingdomItemEvent<B> {
    /**
     * Shared by all building types B.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Cause and player may both be null when no player removed the building.
     */
    public KingdomBuildingRemoveEvent(@Nullable Event cause, @Nullable KingdomPlayer player, B building) {
        super(cause, player, building);
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}

package org.renvaro.events.items.structures;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomItemEvent;

/**
 * A player teleporting from one warp pad to another; cancelling it keeps the player where they are.
 */
public class WarpPadTeleportEvent extends KingdomItemEvent<KingdomBuilding<?>> {
    /**
     * Shared with getHandlers; Bukkit reads it through getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * The building passed to super is the pad being left; this is the one arrived at.
     */
    private final KingdomBuilding<?> toItem;
    /**
     * All fields are final: listeners cannot redirect the player or change the fuel cost, only
     * cancel.
     */
    private final SimpleLocation location;
    private final double fuelCost;

    public WarpPadTeleportEvent(KingdomPlayer player, KingdomBuilding<?> from, KingdomBuilding<?> toItem, SimpleLocation location, double fuelCost) {
        super(null, player, from);
        this.toItem = toItem;
        this.location = location;
        this.fuelCost = fuelCost;
    }

    /** The warp pad teleported to. */
    public KingdomBuilding<?> getToItem() {
        return toItem;
    }

    /** Where the player is teleported. */
    public SimpleLocation getLocation() {
        return location;
    }

    public double getFuelCost() {
        return fuelCost;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}

package org.renvaro.events.items;

import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerInteractEvent;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * A player opening a building (clicking it); cancelling it keeps its GUI closed.
 */
public class KingdomBuildingInteractEvent<B extends KingdomBuilding<?>> extends KingdomItemEvent<B> {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Land land;

    public KingdomBuildingInteractEvent(PlayerInteractEvent cause, Land land, B building) {
        // The player is looked up from the click, so cause must not be null here, or this line
        // throws.
        super(cause, KingdomPlayer.getKingdomPlayer(cause.getPlayer()), building);
        this.land = land;
    }

    @Override
    public PlayerInteractEvent getCause() {
        // Narrows the return type to the click event that the constructor was given as cause.
        return (PlayerInteractEvent) super.getCause();
    }

    /**
     * The land the building stands in, null when unclaimed and not loaded.
     */
    public Land getLand() {
        return land;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}

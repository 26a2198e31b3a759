/*
 * Announces that a kingdom's home is to move to a new location, which the parent class keeps,
 * along with the player behind the move. Listeners may cancel it through the flag held here.
 */
package org.renvaro.events.general;

import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.server.location.Location;

public class KingdomSetHomeEvent extends LocationChangeEvent implements KingdomOperator {
    private static final HandlerList handlerList = new HandlerList();
    private final Kingdom kingdom;
    private final KingdomPlayer player;
    private boolean cancelled;

    /**
     * newHome may be null and is passed to the parent unchanged; kingdom and player are stored
     * without checks.
     */
    public KingdomSetHomeEvent(Kingdom kingdom, @Nullable Location newHome, KingdomPlayer player) {
        super(newHome);
        this.kingdom = kingdom;
        this.player = player;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        this.cancelled = b;
    }

    @Override
    public Kingdom getKingdom() {
        return kingdom;
    }

    @Override
    @Nullable
    public KingdomPlayer getPlayer() {
        return player;
    }

    /**
     * Reads the kingdom's home at call time instead of a copy taken in the constructor, so it
     * gives the old home only while the kingdom still holds it.
     */
    @Override
    @NotNull
    public Location getOldLocation() {
        return this.kingdom.getHome();
    }
}

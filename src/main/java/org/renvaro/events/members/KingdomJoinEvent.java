/*
 * Holds the player and the kingdom they are about to join, plus a cancelled flag. The player is
 * required here, unlike the claim and nation-join events, where it may be null.
 */
package org.renvaro.events.members;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a player joins a kingdom; cancelling it keeps the player out.
 */
public class KingdomJoinEvent extends KingdomsEvent implements Cancellable, KingdomOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    /**
     * Starts false; any listener may set or clear it, and the last write wins.
     */
    private boolean cancelled;

    /**
     * Final and set once, so listeners cannot redirect the join to another player or kingdom.
     */
    private final KingdomPlayer player;
    private final Kingdom kingdom;

    public KingdomJoinEvent(@NonNull KingdomPlayer player, @NonNull Kingdom kingdom) {
        this.player = player;
        this.kingdom = kingdom;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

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

    /**
     * Overrides the PlayerOperator getter; the non-null return reflects the player the constructor
     * requires.
     */
    @Override
    public @NonNull KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    public @NonNull Kingdom getKingdom() {
        return kingdom;
    }
}

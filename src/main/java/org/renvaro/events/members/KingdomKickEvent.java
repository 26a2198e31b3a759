/*
 * Pairs the kicked member with the Bukkit player who kicked them and a free-text reason, alongside
 * a cancelled flag. None of these fields carry nullability annotations.
 */
package org.renvaro.events.members;


import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a player is kicked out of their kingdom by another; the player then leaves with the KICKED reason.
 */
public class KingdomKickEvent extends KingdomsEvent implements Cancellable, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private final KingdomPlayer player;
    /**
     * A plain Bukkit Player, not a KingdomPlayer, so listeners that need the kicker's kingdom data
     * must look it up.
     */
    private final Player kicker;
    /**
     * Free text rather than a LeaveReason value, so listeners cannot switch on it.
     */
    private final String reason;

    public KingdomKickEvent(KingdomPlayer player, Player kicker, String reason) {
        this.player = player;
        this.kicker = kicker;
        this.reason = reason;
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

    /**
     * Returns the member being kicked, not the kicker.
     */
    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    public Player getKicker() {
        return kicker;
    }

    public String getReason() {
        return reason;
    }

}

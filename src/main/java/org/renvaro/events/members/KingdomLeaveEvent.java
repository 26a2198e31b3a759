/*
 * Carries the leaving player, the kingdom being left and the reason, one of LEFT, KICKED or TAX,
 * plus a cancelled flag. All three values are fixed at construction, so listeners may only cancel.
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
 * Fired before a player leaves their kingdom; cancelling it keeps the player in.
 */
public class KingdomLeaveEvent extends KingdomsEvent implements Cancellable, KingdomOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    /**
     * Starts false; listeners overwrite it, so the last one to call setCancelled decides.
     */
    private boolean cancelled;

    private final KingdomPlayer player;
    private final Kingdom kingdom;
    /**
     * This enum is shared with NationLeaveEvent, so the same three values describe both kinds of
     * leaving.
     */
    private final LeaveReason reason;

    public KingdomLeaveEvent(@NonNull KingdomPlayer player, @NonNull Kingdom kingdom, @NonNull LeaveReason reason) {
        this.player = player;
        this.kingdom = kingdom;
        this.reason = reason;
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
     * Never null per the annotation, matching the player the constructor requires.
     */
    @Override
    public @NonNull KingdomPlayer getPlayer() {
        return player;
    }

    /**
     * The kingdom the player leaves.
     */
    @Override
    public @NonNull Kingdom getKingdom() {
        return kingdom;
    }

    public @NonNull LeaveReason getReason() {
        return reason;
    }
}

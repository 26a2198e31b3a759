/*
 * Describes a pending invitation of a player to a kingdom, sent by another player. The kingdom,
 * invitee and inviter are fixed, while listeners may change the accept time or cancel. The firing
 * code should use getAcceptTime as read after the event.
 */
package org.renvaro.events.general;


import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a player is invited to a kingdom; the invitation can be accepted until the accept time.
 */
public class KingdomInviteEvent extends KingdomsEvent implements Cancellable, KingdomOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private final Kingdom kingdom;
    /**
     * The invited player. getPlayer returns this one, not the inviter, so PlayerOperator code sees
     * the invitee.
     */
    private final KingdomPlayer player;
    private final KingdomPlayer inviter;
    /**
     * Not final and unchecked: setAcceptTime stores any long, including zero or a negative value,
     * in whatever unit the firing code passed in.
     */
    private long acceptTime;

    public KingdomInviteEvent(Kingdom kingdom, KingdomPlayer player, KingdomPlayer inviter, long acceptTime) {
        this.kingdom = kingdom;
        this.player = player;
        this.inviter = inviter;
        this.acceptTime = acceptTime;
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

    @Override
    public Kingdom getKingdom() {
        return kingdom;
    }

    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    public KingdomPlayer getInviter() {
        return inviter;
    }

    public long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(long acceptTime) {
        this.acceptTime = acceptTime;
    }

}

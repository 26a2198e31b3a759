/*
 * Describes a request from one group to another for a relation, with the player who sends it when
 * there is one. Sender, receiver and relation are all final, so the only thing a listener can
 * change is the cancelled flag. A listener can let the request through or stop it.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a group sends another group a request for a relation; cancelling it sends nothing.
 */
public class GroupRelationshipRequestEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;

    private final Group sender, receiver;
    private final KingdomRelation relation;
    /**
     * Null when no player sends the request, so listeners must check it before use.
     */
    private final @Nullable KingdomPlayer player;

    /**
     * The nullness annotations state the contract only; the constructor stores the arguments
     * without checking them.
     */
    public GroupRelationshipRequestEvent(@NonNull Group sender, @NonNull Group receiver, @NonNull KingdomRelation relation,
                                         @Nullable KingdomPlayer player) {
        this.sender = sender;
        this.receiver = receiver;
        this.relation = relation;
        this.player = player;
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
     * The group that sends the request.
     */
    @Override
    public @NonNull Group getGroup() {
        // Returns the sender, so code that handles any GroupOperator generically sees the
        // requesting group, not the receiver.
        return sender;
    }

    /**
     * The group that receives the request.
     */
    public @NonNull Group getReceiver() {
        return receiver;
    }

    public @NonNull KingdomRelation getRelation() {
        return relation;
    }

    /**
     * The player who sent the request, if any.
     */
    @Override
    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }
}

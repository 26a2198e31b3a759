/*
 * Describes a pending handover of a kingdom's crown to a new king, with an optional reason. The
 * kingdom and reason are fixed, while listeners may pick another new king or cancel. The firing
 * code should crown getNewKing as read after the event.
 */
package org.renvaro.events.general;

import java.util.Objects;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a kingdom gets a new king; listeners may choose another new king or cancel.
 */
public class KingdomKingChangeEvent extends KingdomsEvent implements Cancellable, KingdomOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;

    private final Kingdom kingdom;
    private @NonNull KingdomPlayer newKing;
    /**
     * Null when the firing code gives no reason, so listeners must handle that case as well as the
     * three constants.
     */
    private final @Nullable Reason reason;

    public enum Reason {
        /** An administrator changed the king. */
        ADMIN,
        /** Another plugin changed the king. */
        CUSTOM,
        /** The king gave the crown to another member. */
        CHOSEN
    }

    /**
     * Takes the arguments as given; the annotations document that kingdom and newKing must not be
     * null.
     */
    public KingdomKingChangeEvent(@NonNull Kingdom kingdom, @NonNull KingdomPlayer newKing, @Nullable Reason reason) {
        this.kingdom = kingdom;
        this.newKing = newKing;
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

    @Override
    public @NonNull Kingdom getKingdom() {
        return kingdom;
    }

    public @NonNull KingdomPlayer getNewKing() {
        return newKing;
    }

    /**
     * A null argument throws NullPointerException here, so a listener can replace the new king but
     * never clear it.
     */
    public void setNewKing(@NonNull KingdomPlayer newKing) {
        this.newKing = Objects.requireNonNull(newKing, "New king cannot be null");
    }

    public @Nullable Reason getReason() {
        return reason;
    }
}

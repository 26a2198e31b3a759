/*
 * Base for cancellable events on a kingdom block, holding the optional causing Bukkit event, the
 * optional acting player and the non-null block. Cancelling forwards the same flag to the cause
 * when the cause implements Cancellable. Message placeholders gain the player and, when the block
 * provides its own context, that context as well.
 */
package org.renvaro.events.items;

import java.util.Objects;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.land.KingdomBlock;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.provider.CascadingMessageContextProvider;

/**
 * An action on a kingdom block, with the event that caused it and the player who did it (both
 * absent when no player did). Cancelling it cancels the cause as well when the cause can be.
 */
public abstract class KingdomsBlockEvent<B extends KingdomBlock> extends KingdomsEvent implements Cancellable, PlayerOperator {
    private final @Nullable Event cause;
    private final @Nullable KingdomPlayer player;
    private final @NonNull B building;
    private boolean cancelled;

    protected KingdomsBlockEvent(@Nullable Event cause, @Nullable KingdomPlayer player, @NonNull B building) {
        this.cause = cause;
        this.player = player;
        // Fails fast with a NullPointerException carrying this message when no block is given.
        this.building = Objects.requireNonNull(building, "Kingdom block cannot be null");
    }

    @Override
    public @Nullable Event getCause() {
        return cause;
    }

    @Override
    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }

    public @NonNull B getBuilding() {
        return building;
    }

    @Override
    public void addMessageContextEdits(@NotNull MessagePlaceholderProvider provider) {
        // Parent edits go in first, then the player's, then the block's.
        super.addMessageContextEdits(provider);
        // Skipped for events without an acting player.
        if (player != null) provider.withContext(player.getOfflinePlayer());
        if (building instanceof CascadingMessageContextProvider cascading) cascading.addMessageContextEdits(provider);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        // The flag is copied both ways: setCancelled(false) also un-cancels a Cancellable cause,
        // even one another listener cancelled directly.
        if (cause instanceof Cancellable cancellable) cancellable.setCancelled(cancelled);
    }
}

/*
 * Describes a pending change of a kingdom's lore, with the player behind it when there is one. The
 * new lore is held here and listeners may replace it, while the old lore is not copied. The firing
 * code should apply getNewLore as read after the event.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a kingdom's lore changes; listeners may replace the new lore (null removes it) or cancel.
 */
public class KingdomLoreChangeEvent extends KingdomsEvent implements Cancellable, KingdomOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;

    private final Kingdom kingdom;
    /**
     * Null when no player causes the change; listeners must check it before use.
     */
    private final @Nullable KingdomPlayer player;
    private @Nullable String newLore;

    public KingdomLoreChangeEvent(@NonNull Kingdom kingdom, @Nullable String newLore, @Nullable KingdomPlayer player) {
        this.kingdom = kingdom;
        this.newLore = newLore;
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

    @Override
    public @NonNull Kingdom getKingdom() {
        return kingdom;
    }

    @Override
    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }

    /**
     * Read from the kingdom, so it is the old lore only until the change is applied.
     */
    public @Nullable String getOldLore() {
        // Calls kingdom.getLore on every call, so a call made before the change is applied and one
        // made after can return different texts.
        return kingdom.getLore();
    }

    public @Nullable String getNewLore() {
        return newLore;
    }

    /**
     * Stores the value without any check, so empty or very long text passes through unchanged.
     */
    public void setNewLore(@Nullable String newLore) {
        this.newLore = newLore;
    }
}

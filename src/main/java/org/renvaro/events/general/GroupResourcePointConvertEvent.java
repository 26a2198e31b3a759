package org.renvaro.events.general;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Fired when items are turned into resource points; every item collection may be null when no
 * items took part.
 */
public class GroupResourcePointConvertEvent extends KingdomsEvent implements Cancellable, GroupOperator {
    private static final HandlerList handlerList = new HandlerList();
    private final @Nullable KingdomPlayer player;
    private final @Nullable Collection<ItemStack> originalItems, convertedItems, leftOvers;

    private final Group group;
    /**
     * Held as a double, but setAmount accepts only whole numbers through a long.
     */
    private double amount;

    private boolean cancelled;

    public GroupResourcePointConvertEvent(@NonNull Group group, double amount, @Nullable KingdomPlayer player,
                                          @Nullable Collection<ItemStack> originalItems,
                                          @Nullable Collection<ItemStack> convertedItems,
                                          @Nullable Collection<ItemStack> leftOvers) {
        this.group = group;
        this.amount = amount;
        this.player = player;
        this.originalItems = originalItems;
        this.convertedItems = convertedItems;
        this.leftOvers = leftOvers;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Gets the {@link KingdomPlayer} who converted the items.
     * This may be {@code null}, so be sure to check if the player is null.
     *
     * @return the player who converted the items
     */
    public @Nullable KingdomPlayer getKingdomPlayer() {
        return player;
    }

    /**
     * How many resource points?
     */
    public double getAmount() {
        return amount;
    }

    /**
     * Set amount of resource points earned
     */
    public void setAmount(long amount) {
        // The long widens to double; values above 2^53 can lose precision.
        this.amount = amount;
    }

    /**
     * Items to convert to resource points
     *
     * @return an unmodifiable collection of the original items
     */
    public @Nullable @Unmodifiable Collection<ItemStack> getOriginalItems() {
        if (originalItems == null) return null;
        // Each call returns a read-only view, not a copy, so later changes to the backing
        // collection still show through.
        return Collections.unmodifiableCollection(originalItems);
    }

    /**
     * @return an unmodifiable collection of leftover items.
     */
    public @Nullable Collection<ItemStack> getLeftOvers() {
        // Read-only view; null passes through unchanged.
        if (leftOvers == null) return null;
        return Collections.unmodifiableCollection(leftOvers);
    }

    /**
     * @return an unmodifiable collection of converted items.
     */
    public @Nullable Collection<ItemStack> getConvertedItems() {
        // Read-only view; null passes through unchanged.
        if (convertedItems == null) return null;
        return Collections.unmodifiableCollection(convertedItems);
    }

    @Override
    public Group getGroup() {
        return group;
    }
}

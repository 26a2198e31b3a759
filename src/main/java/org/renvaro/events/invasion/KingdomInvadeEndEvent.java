package org.renvaro.events.invasion;

import java.util.Objects;
import java.util.function.Function;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.InvasionOperator;
import org.renvaro.constants.economy.DualCost;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.invasions.Invasion;

/**
 * Fired when an invasion ends. Listeners can cancel it, turn off land and critical point handling,
 * and set functions that change refunds and rewards.
 */
public class KingdomInvadeEndEvent extends KingdomsEvent implements Cancellable, InvasionOperator {
    private static final HandlerList handlerList = new HandlerList();
    private final Invasion invasion;
    private boolean cancelled;
    /**
     * Both handlers start as null, which means no function has been set. Each takes a cost and
     * returns the cost to use instead.
     */
    private Function<DualCost, DualCost> refundHandler;
    private Function<DualCost, DualCost> rewardsHandler;
    private boolean handleLands = true;
    private boolean handleCriticalPoint = true;

    public KingdomInvadeEndEvent(Invasion invasion) {
        this.invasion = Objects.requireNonNull(invasion);
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    /**
     * Adds the invasion's placeholders after the base ones, so messages for this event can use
     * invasion details.
     */
    @Override
    public void addMessageContextEdits(@NotNull MessagePlaceholderProvider ctx) {
        super.addMessageContextEdits(ctx);
        this.invasion.addMessageContextEdits(ctx);
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public @NonNull Invasion getInvasion() {
        return invasion;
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
     * Get if the ownership of the lands of the defender will be handled.
     * <p>
     * Default is {@code true}
     *
     * @return {@code true} if the ownership of the lands will be handled, {@code false} otherwise
     */
    public boolean shouldHandleLands() {
        return handleLands;
    }

    /**
     * Pass false to stop the lands of the defender from changing owner when this invasion ends.
     */
    public void shouldHandleLands(boolean handle) {
        this.handleLands = handle;
    }

    /**
     * Get if the critical point of the invasion will be handled.
     * <p>
     * Default is {@code true}
     *
     * @return {@code true} if the critical point will be handled, {@code false} otherwise
     */
    public boolean shouldHandleCriticalPoint() {
        return handleCriticalPoint;
    }

    /**
     * Pass false to leave the invasion's critical point alone when it ends.
     */
    public void shouldHandleCriticalPoint(boolean handle) {
        this.handleCriticalPoint = handle;
    }

    public Function<DualCost, DualCost> getRefundHandler() {
        return refundHandler;
    }

    /**
     * Replaces any handler set before, so when several listeners set one, the last one wins.
     * Passing null clears it.
     */
    public void setRefundHandler(Function<DualCost, DualCost> handler) {
        this.refundHandler = handler;
    }

    public Function<DualCost, DualCost> getRewardsHandler() {
        return rewardsHandler;
    }

    /**
     * Replaces any handler set before. Listeners that want to combine handlers must wrap the
     * current one from getRewardsHandler.
     */
    public void setRewardsHandler(Function<DualCost, DualCost> handler) {
        this.rewardsHandler = handler;
    }
}

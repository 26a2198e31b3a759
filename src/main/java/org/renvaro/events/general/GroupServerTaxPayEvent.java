/*
 * Describes a pending tax payment from a group to the server. Listeners may change the amount or
 * cancel. The firing code should charge getAmount as read after the event rather than the amount
 * it passed in.
 */
package org.renvaro.events.general;


import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a group pays its tax to the server; listeners may change the amount or cancel.
 */
public class GroupServerTaxPayEvent extends KingdomsEvent implements Cancellable, GroupOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private final Group group;
    /**
     * A double with no range check in setAmount: zero, a negative value or NaN is stored as given.
     * For example, setAmount(0) leaves 0 for the firing code to charge.
     */
    private double amount;

    public GroupServerTaxPayEvent(Group group, double amount) {
        this.group = group;
        this.amount = amount;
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
    public Group getGroup() {
        return group;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

}

/*
 * Carries the context of a plugin command that is about to run. A listener that sets the cancelled
 * flag asks the code firing the event to skip the command.
 */
package org.renvaro.events.command;


import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a command of the plugin runs; cancelling it keeps the command from running.
 */
public class KingdomsPreCommandEvent extends KingdomsEvent implements Cancellable {
    private static final HandlerList handlerList = new HandlerList();
    /**
     * False until a listener sets it. Bukkit skips listeners declared with ignoreCancelled once it
     * is true, but the flag stops nothing by itself: the code that fires the event must read it
     * afterwards.
     */
    private boolean cancelled;
    private final CommandContext context;

    public KingdomsPreCommandEvent(CommandContext context) {
        this.context = context;
    }

    /**
     * Bukkit looks this static method up by reflection when a listener is registered.
     */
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

    public CommandContext getContext() {
        return context;
    }

}

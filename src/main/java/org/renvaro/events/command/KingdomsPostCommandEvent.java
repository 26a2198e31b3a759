/*
 * Carries the context of a plugin command that has already run, so listeners can react to it. It
 * is not Cancellable, because nothing is left to stop.
 */
package org.renvaro.events.command;


import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.commands.CommandContext;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired after a command of the plugin ran.
 */
public class KingdomsPostCommandEvent extends KingdomsEvent {
    private static final HandlerList handlerList = new HandlerList();
    private final CommandContext context;

    public KingdomsPostCommandEvent(CommandContext context) {
        this.context = context;
    }

    /**
     * Bukkit finds this static method by reflection when a listener is registered, and the one
     * static list serves every instance.
     */
    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    public CommandContext getContext() {
        return context;
    }

}

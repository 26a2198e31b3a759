/*
 * Signals that a nation is to be disbanded, with the reason the caller gives, and lets listeners
 * cancel it. Both nation handlers and generic group-disband handlers can use it, because the
 * nation is also exposed as a Group.
 */
package org.renvaro.events.general.nation;

import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Nation;
import org.renvaro.events.KingdomsEvent;
import org.renvaro.events.general.GroupDisband;
import org.jetbrains.annotations.NotNull;

public class NationDisbandEvent extends KingdomsEvent implements NationOperator, GroupDisband {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private final Reason reason;
    private final Nation nation;

    /**
     * Neither argument is checked for null; getReason returns the reason exactly as it was passed.
     */
    public NationDisbandEvent(Nation nation, Reason reason) {
        this.nation = nation;
        this.reason = reason;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        this.cancelled = b;
    }

    @Override
    public Nation getNation() {
        return nation;
    }

    /**
     * Returns the same object as getNation, typed as Group for code written against GroupDisband.
     */
    @Override
    public Group getGroup() {
        return nation;
    }

    @Override
    public @NotNull Reason getReason() {
        return reason;
    }
}

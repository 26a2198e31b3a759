/*
 * Records a kingdom about to leave its nation, with a LeaveReason and a cancelled flag. Unlike
 * NationJoinEvent it holds no player, so it implements only the kingdom and nation operator
 * interfaces. getGroup and getNation return the same nation.
 */
package org.renvaro.events.members;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a kingdom leaves its nation; cancelling it keeps the kingdom in.
 */
public class NationLeaveEvent extends KingdomsEvent implements Cancellable, KingdomOperator, NationOperator {
    private static final HandlerList handlerList = new HandlerList();
    /**
     * Starts false; a later setCancelled call overrides an earlier one.
     */
    private boolean cancelled;

    private final Kingdom kingdom;
    private final Nation nation;
    /**
     * Reuses the player LeaveReason enum, so KICKED or TAX here apply to the kingdom as a whole.
     */
    private final LeaveReason reason;

    /**
     * Takes the kingdom first here, the reverse of NationJoinEvent's constructor.
     */
    public NationLeaveEvent(@NonNull Kingdom kingdom, @NonNull Nation nation, @NonNull LeaveReason reason) {
        this.kingdom = kingdom;
        this.nation = nation;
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

    @Override
    public @NonNull Nation getNation() {
        return nation;
    }

    /**
     * The nation, which the kingdom leaves.
     */
    @Override
    public @NonNull Group getGroup() {
        // Same nation as getNation.
        return nation;
    }

    public @NonNull LeaveReason getReason() {
        return reason;
    }
}

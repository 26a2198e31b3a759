/*
 * Records a kingdom about to join a nation, the optional player who triggered the join, and a
 * cancelled flag. It answers three operator interfaces at once. getNation and getGroup both return
 * the same nation object, getKingdom returns the joining kingdom, and getPlayer returns the player
 * or null.
 */
package org.renvaro.events.members;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a kingdom joins a nation; cancelling it keeps the kingdom out.
 */
public class NationJoinEvent extends KingdomsEvent implements Cancellable, KingdomOperator, NationOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    /**
     * Starts false; the last setCancelled call decides.
     */
    private boolean cancelled;

    private final Nation nation;
    private final Kingdom kingdom;
    /**
     * Only this field may be null; the constructor requires the nation and the kingdom.
     */
    private final @Nullable KingdomPlayer player;

    /**
     * Takes the nation before the kingdom, the reverse of NationLeaveEvent; because the two types
     * differ, swapping them is a compile error.
     */
    public NationJoinEvent(@NonNull Nation nation, @NonNull Kingdom kingdom, @Nullable KingdomPlayer player) {
        this.nation = nation;
        this.kingdom = kingdom;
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
    public @NonNull Nation getNation() {
        return nation;
    }

    @Override
    public @NonNull Kingdom getKingdom() {
        return kingdom;
    }

    /**
     * The nation, which the kingdom joins.
     */
    @Override
    public @NonNull Group getGroup() {
        // Same object as getNation, typed as the wider Group.
        return nation;
    }

    /**
     * The player who made the kingdom join, if any.
     */
    @Override
    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }
}

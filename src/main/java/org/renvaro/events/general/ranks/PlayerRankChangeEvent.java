package org.renvaro.events.general.ranks;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;

/**
 * Fired before a player's rank in a group changes. {@link #getRank()} is the new rank, {@link #getPlayer()}
 * the player whose rank changes; listeners may cancel.
 */
public class PlayerRankChangeEvent extends RankEvent implements Cancellable {
    /**
     * This event has its own list, so listeners of other RankEvent subclasses don't get it. Its
     * cancellation state and methods come from RankEvent.
     */
    private static final HandlerList handlerList = new HandlerList();
    private final @Nullable Rank oldRank;
    private final @Nullable KingdomPlayer byPlayer;

    /**
     * The new rank goes first and becomes RankEvent's rank. oldRank and byPlayer may be null.
     */
    public PlayerRankChangeEvent(Rank newRank, @Nullable Rank oldRank, Group group, KingdomPlayer player, @Nullable KingdomPlayer byPlayer) {
        super(newRank, group, player);
        this.oldRank = oldRank;
        this.byPlayer = byPlayer;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    public @Nullable Rank getOldRank() {
        return oldRank;
    }

    /**
     * The player who changed the rank, if any.
     */
    public @Nullable KingdomPlayer getByPlayer() {
        return byPlayer;
    }
}

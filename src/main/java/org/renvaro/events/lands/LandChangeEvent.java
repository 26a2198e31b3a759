/*
 * Reports a player crossing a chunk border, with both the chunk left and the chunk entered. It
 * does not implement Cancellable, so listeners can observe the move but cannot stop it through
 * this event.
 */
package org.renvaro.events.lands;


import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired when a player walks from one chunk into another.
 */
public class LandChangeEvent extends KingdomsEvent {
    /**
     * Each event class has its own static list, which both getHandlerList and getHandlers return
     * as Bukkit requires, so listeners of this event receive no other event type.
     */
    private static final HandlerList handlerList = new HandlerList();
    /**
     * Both the Bukkit player and its kingdom counterpart are carried, so listeners need no lookup
     * between them.
     */
    private final Player player;
    private final KingdomPlayer kingdomPlayer;
    private final SimpleChunkLocation fromChunk;
    private final SimpleChunkLocation toChunk;

    public LandChangeEvent(Player player, KingdomPlayer kingdomPlayer, SimpleChunkLocation fromChunk, SimpleChunkLocation toChunk) {
        this.player = player;
        this.kingdomPlayer = kingdomPlayer;
        this.fromChunk = fromChunk;
        this.toChunk = toChunk;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    public Player getPlayer() {
        return player;
    }

    public KingdomPlayer getKingdomPlayer() {
        return kingdomPlayer;
    }

    public SimpleChunkLocation getFromChunk() {
        return fromChunk;
    }

    public SimpleChunkLocation getToChunk() {
        return toChunk;
    }

}

/*
 * Offers listeners a player's pending switch to a new chat channel, with a cancelled flag. Only
 * the target channel is carried, so the current channel is not part of the event.
 */
package org.renvaro.events.members;


import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.KingdomsChatChannel;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a player switches their chat channel; cancelling it keeps the old channel.
 */
public class PlayerChatChannelChangeEvent extends KingdomsEvent implements Cancellable, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    /**
     * Starts false by Java default; the last setCancelled call stands.
     */
    private boolean cancelled;
    private final KingdomPlayer player;
    /**
     * Final, so listeners can block the switch but not redirect it to another channel.
     */
    private final KingdomsChatChannel newChannel;

    public PlayerChatChannelChangeEvent(KingdomPlayer player, KingdomsChatChannel newChannel) {
        this.player = player;
        this.newChannel = newChannel;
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

    /**
     * Neither field is annotated, and the constructor accepts null for both.
     */
    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    public KingdomsChatChannel getNewChannel() {
        return newChannel;
    }

}

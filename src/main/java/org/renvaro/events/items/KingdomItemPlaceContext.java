package org.renvaro.events.items;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.server.location.Direction;

/**
 * How a building is placed: by whom, because of which event, from which item and facing where.
 */
public class KingdomItemPlaceContext {
    /**
     * All fields start null, so a bare context places with no player, cause, item or facing.
     */
    private @Nullable Event cause;
    private @Nullable KingdomPlayer player;
    private @Nullable ItemStack fromItem;
    private @Nullable Direction facing;
    /**
     * True by default, so placing fires an event unless dontCallEvent is called. Nothing sets it
     * back to true.
     */
    private boolean callEvent = true;

    /** The event that made the player place it, if any; it's cancelled if the placing is. */
    public @Nullable Event getCause() {
        return cause;
    }

    public void setCause(@Nullable Event cause) {
        this.cause = cause;
    }

    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }

    public void setPlayer(@Nullable KingdomPlayer player) {
        this.player = player;
    }

    /** The building's item the player placed it with, if any. */
    public @Nullable ItemStack getFromItem() {
        return fromItem;
    }

    public void setFromItem(@Nullable ItemStack fromItem) {
        this.fromItem = fromItem;
    }

    public @Nullable Direction getFacing() {
        return facing;
    }

    public void setFacing(@Nullable Direction facing) {
        this.facing = facing;
    }

    public boolean shouldCallEvent() {
        return callEvent;
    }

    /** Places the building without an event. */
    public void dontCallEvent() {
        this.callEvent = false;
    }
}

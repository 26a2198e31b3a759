package org.renvaro.events.items;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.server.location.Direction;

/**
 * How a building is being placed: the event and player that placed it, the item it came from
 * (taken from the player's hand), and the way it faces.
 */
public class KingdomItemPlaceContext {
    private Event cause;
    private KingdomPlayer player;
    private ItemStack fromItem;
    private Direction facing;

    public Event getCause() {
        return cause;
    }

    public void setCause(Event cause) {
        this.cause = cause;
    }

    public KingdomPlayer getPlayer() {
        return player;
    }

    public void setPlayer(KingdomPlayer player) {
        this.player = player;
    }

    /**
     * The item the building was placed from, or null when it was not placed from an item.
     */
    public ItemStack getFromItem() {
        return fromItem;
    }

    public void setFromItem(ItemStack fromItem) {
        this.fromItem = fromItem;
    }

    public Direction getFacing() {
        return facing;
    }

    public void setFacing(Direction facing) {
        this.facing = facing;
    }
}

// Stand-in for the game server's API (Bukkit): a player drops an item from their inventory.
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerDropItemEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Item drop;
    private boolean cancelled;

    public PlayerDropItemEvent(Player player, Item drop) {
        super(player);
        this.drop = drop;
    }

    /** The dropped item, as an entity in the world. */
    public Item getItemDrop() {return drop;}
    @Override public boolean isCancelled() {return cancelled;}
    @Override public void setCancelled(boolean cancel) {this.cancelled = cancel;}

    @Override public HandlerList getHandlers() {return handlers;}
    public static HandlerList getHandlerList() {return handlers;}
}

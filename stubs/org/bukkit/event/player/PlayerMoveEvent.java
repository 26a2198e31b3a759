// Stand-in for the game server's API (Bukkit): a player moves (or turns) from one location to another.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private Location from, to;
    private boolean cancelled;

    public PlayerMoveEvent(Player player, Location from, Location to) {
        super(player);
        this.from = from;
        this.to = to;
    }

    public Location getFrom() {return from;}
    /**
     * Null or world-less locations are stored as given here, while Bukkit's setFrom and setTo
     * throw for them.
     */
    public void setFrom(Location from) {this.from = from;}
    public Location getTo() {return to;}
    public void setTo(Location to) {this.to = to;}

    @Override public boolean isCancelled() {return cancelled;}
    @Override public void setCancelled(boolean cancel) {this.cancelled = cancel;}

    @Override public HandlerList getHandlers() {return handlers;}
    public static HandlerList getHandlerList() {return handlers;}
}

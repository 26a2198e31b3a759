// Stand-in for the game server's API (Bukkit): a player placing a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Block placedAgainst;
    private final ItemStack itemInHand;
    private final Player player;
    private boolean cancelled;

    public BlockPlaceEvent(Block placedBlock, Block placedAgainst, ItemStack itemInHand, Player player) {
        super(placedBlock);
        this.placedAgainst = placedAgainst;
        this.itemInHand = itemInHand;
        this.player = player;
    }

    public Player getPlayer() {return player;}
    public Block getBlockPlaced() {return block;}
    public Block getBlockAgainst() {return placedAgainst;}
    public ItemStack getItemInHand() {return itemInHand;}
    @Override public boolean isCancelled() {return cancelled;}
    @Override public void setCancelled(boolean cancel) {this.cancelled = cancel;}
    @Override public HandlerList getHandlers() {return HANDLERS;}
    public static HandlerList getHandlerList() {return HANDLERS;}
}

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

    private final org.bukkit.block.BlockState replacedState;

    /** The block's state now is taken as the state the placement replaces. */
    public BlockPlaceEvent(Block placedBlock, Block placedAgainst, ItemStack itemInHand, Player player) {
        this(placedBlock, placedBlock.getBlockData().createBlockState(), placedAgainst, itemInHand, player);
    }

    /**
     * Bukkit's constructor also takes whether the player may build and the hand used; this stub
     * keeps neither, so it has no canBuild or getHand.
     */
    public BlockPlaceEvent(Block placedBlock, org.bukkit.block.BlockState replacedState, Block placedAgainst, ItemStack itemInHand, Player player) {
        super(placedBlock);
        this.replacedState = replacedState;
        this.placedAgainst = placedAgainst;
        this.itemInHand = itemInHand;
        this.player = player;
    }

    public Player getPlayer() {return player;}
    /** The block that was there before the placement. */
    public org.bukkit.block.BlockState getBlockReplacedState() {return replacedState;}
    public Block getBlockPlaced() {return block;}
    public Block getBlockAgainst() {return placedAgainst;}
    public ItemStack getItemInHand() {return itemInHand;}
    @Override public boolean isCancelled() {return cancelled;}
    @Override public void setCancelled(boolean cancel) {this.cancelled = cancel;}
    @Override public HandlerList getHandlers() {return HANDLERS;}
    public static HandlerList getHandlerList() {return HANDLERS;}
}

// Stand-in for the game server's API (Bukkit): a player clicking, in the air or on a block, or
// stepping on a pressure plate (PHYSICAL).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private final BlockFace blockFace;
    private final EquipmentSlot hand;
    /**
     * This flag is kept on its own, unlike Bukkit, where a denied block result is the cancel
     * state.
     */
    private boolean cancelled;

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace, EquipmentSlot hand) {
        super(who);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.blockFace = clickedFace;
        this.hand = hand;
    }

    /** A click with the main hand. */
    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace) {
        this(who, action, item, clickedBlock, clickedFace, EquipmentSlot.HAND);
    }

    public Action getAction() {return action;}
    public ItemStack getItem() {return item;}
    public boolean hasItem() {return item != null;}
    public boolean hasBlock() {return clickedBlock != null;}
    public Block getClickedBlock() {return clickedBlock;}
    public BlockFace getBlockFace() {return blockFace;}
    public EquipmentSlot getHand() {return hand;}
    @Override public boolean isCancelled() {return cancelled;}
    @Override public void setCancelled(boolean cancel) {this.cancelled = cancel;}
    @Override public HandlerList getHandlers() {return HANDLERS;}
    public static HandlerList getHandlerList() {return HANDLERS;}

    /**
     * This starts at DEFAULT even with a block, unlike Bukkit: ALLOW with a block, DENY without
     * one.
     */
    private org.bukkit.event.Event.Result useClickedBlock = org.bukkit.event.Event.Result.DEFAULT;
    private org.bukkit.event.Event.Result useItemInHand = org.bukkit.event.Event.Result.DEFAULT;

    /** Whether the clicked block is used (e.g. a door opens); denied when the event is cancelled. */
    public org.bukkit.event.Event.Result useInteractedBlock() {return isCancelled() ? org.bukkit.event.Event.Result.DENY : useClickedBlock;}
    public void setUseInteractedBlock(org.bukkit.event.Event.Result useInteractedBlock) {this.useClickedBlock = useInteractedBlock;}
    /** Whether the item in hand is used; denied when the event is cancelled. */
    public org.bukkit.event.Event.Result useItemInHand() {return isCancelled() ? org.bukkit.event.Event.Result.DENY : useItemInHand;}
    public void setUseItemInHand(org.bukkit.event.Event.Result useItemInHand) {this.useItemInHand = useItemInHand;}
}

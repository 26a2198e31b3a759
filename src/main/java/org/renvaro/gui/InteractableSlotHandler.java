package org.renvaro.gui;

import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * An item a player moves into or out of a slot that a GUI lets them use; the GUI's handler may cancel
 * it, or have the items given back.
 */
public final class InteractableSlotHandler {
    private final InventoryInteractEvent event;
    private final ItemStack item;
    private final int slot;
    private final boolean putting;
    /**
     * Both start false, so by default the move goes ahead and nothing is given back.
     */
    private boolean cancelled, returnItems;

    /**
     * The flags are only held here; whoever built the handler reads them after the GUI's action
     * has run.
     */
    public InteractableSlotHandler(InventoryInteractEvent event, ItemStack item, int slot, boolean putting) {
        this.event = event;
        this.item = item;
        this.slot = slot;
        this.putting = putting;
    }

    public InventoryInteractEvent getEvent() {
        return event;
    }

    public ItemStack getItem() {
        return item;
    }

    /** The raw slot of the window. */
    public int getSlot() {
        return slot;
    }

    /** Whether the item is put in by a drag or a shift-click, rather than clicked on its slot. */
    public boolean isPutting() {
        return putting;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** Whether the items go back to the player instead of into the slot. */
    public boolean getReturnItems() {
        return returnItems;
    }

    public void setReturnItems(boolean returnItems) {
        this.returnItems = returnItems;
    }
}

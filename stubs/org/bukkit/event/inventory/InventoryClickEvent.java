// Stand-in for the game server's API (Bukkit): a slot of an open window is clicked.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final InventoryType.SlotType slotType;
    private final int rawSlot, whichSlot;
    private final ClickType click;
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.whichSlot = view.convertSlot(slot);
        this.click = click;
        this.action = action;
    }

    public InventoryType.SlotType getSlotType() {return slotType;}
    public int getRawSlot() {return rawSlot;}
    public int getSlot() {return whichSlot;}
    public ClickType getClick() {return click;}
    public InventoryAction getAction() {return action;}
    public boolean isShiftClick() {return click.isShiftClick();}
    public boolean isLeftClick() {return click.isLeftClick();}
    public boolean isRightClick() {return click.isRightClick();}

    /** The inventory of the clicked slot; null for a click outside the window. */
    public Inventory getClickedInventory() {return slotType == InventoryType.SlotType.OUTSIDE ? null : transaction.getInventory(rawSlot);}

    public ItemStack getCurrentItem() {
        Inventory inventory = getClickedInventory();
        return inventory == null ? null : inventory.getItem(whichSlot);
    }

    /**
     * For a click outside the window this stub drops the item, unlike Bukkit, which keeps it in
     * the event so getCurrentItem returns it.
     */
    public void setCurrentItem(ItemStack item) {
        Inventory inventory = getClickedInventory();
        if (inventory != null) inventory.setItem(whichSlot, item);
    }

    /** The item on the cursor; null when the cursor is empty. */
    public ItemStack getCursor() {return getWhoClicked().getItemOnCursor();}

    @Override public HandlerList getHandlers() {return handlers;}
    public static HandlerList getHandlerList() {return handlers;}
}

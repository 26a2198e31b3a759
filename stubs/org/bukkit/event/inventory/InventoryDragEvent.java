// Stand-in for the game server's API (Bukkit): items on the cursor are spread over slots of an open window.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final ItemStack oldCursor;
    private ItemStack newCursor;
    private final Map<Integer, ItemStack> addedItems;

    /**
     * Unlike Bukkit, no drag type or container slots are kept.
     */
    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, Map<Integer, ItemStack> slots) {
        super(what);
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.addedItems = slots;
    }

    /** The items put in each raw slot. */
    public Map<Integer, ItemStack> getNewItems() {return Collections.unmodifiableMap(addedItems);}
    public Set<Integer> getRawSlots() {return addedItems.keySet();}
    /** What is left on the cursor after the drag; null when nothing. */
    public ItemStack getCursor() {return newCursor;}
    public void setCursor(ItemStack newCursor) {this.newCursor = newCursor;}
    public ItemStack getOldCursor() {return oldCursor.clone();}

    @Override public HandlerList getHandlers() {return handlers;}
    public static HandlerList getHandlerList() {return handlers;}
}

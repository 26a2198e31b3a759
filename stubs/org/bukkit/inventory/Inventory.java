// Stand-in for the game server's API (Bukkit): an inventory's slots.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    ItemStack[] getContents();
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    int firstEmpty();
    void clear();

    org.bukkit.event.inventory.InventoryType getType();
    /** What the inventory belongs to; null for none. */
    InventoryHolder getHolder();

    /** The players who have the inventory open in a window. */
    java.util.List<org.bukkit.entity.HumanEntity> getViewers();
}

// Stand-in for the game server's API (Bukkit): the state of a chest block, which holds its items.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface Chest extends BlockState, InventoryHolder {
    /** The inventory of this chest block alone (a double chest's half). */
    Inventory getBlockInventory();
}

// Stand-in for the game server's API (Bukkit): a display entity that shows an item.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Display {
    ItemStack getItemStack();

    void setItemStack(ItemStack item);
}

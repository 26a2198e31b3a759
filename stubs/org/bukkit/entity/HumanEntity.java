// Stand-in for the game server's API (Bukkit): a human entity, with an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
    PlayerInventory getInventory();

    /** Opens the inventory in a window of the player; null when the opening was cancelled. */
    org.bukkit.inventory.InventoryView openInventory(org.bukkit.inventory.Inventory inventory);
    void closeInventory();
    /** The window open now: the player's own inventory when none other is. */
    org.bukkit.inventory.InventoryView getOpenInventory();
    /** The item held on the cursor; null when none. */
    org.bukkit.inventory.ItemStack getItemOnCursor();
    void setItemOnCursor(org.bukkit.inventory.ItemStack item);

    org.bukkit.GameMode getGameMode();

    void setGameMode(org.bukkit.GameMode mode);
    /** Whether the player holds a shield up. */
    boolean isBlocking();
}

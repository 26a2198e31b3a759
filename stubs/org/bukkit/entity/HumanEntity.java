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

    /** The armour worn, read from the inventory's armour slots (36 boots to 39 helmet). */
    default org.bukkit.inventory.EntityEquipment getEquipment() {
        PlayerInventory inventory = getInventory();
        return new org.bukkit.inventory.EntityEquipment() {
            @Override public org.bukkit.inventory.ItemStack getHelmet() {return inventory.getItem(39);}
            @Override public org.bukkit.inventory.ItemStack getChestplate() {return inventory.getItem(38);}
            @Override public org.bukkit.inventory.ItemStack getLeggings() {return inventory.getItem(37);}
            @Override public org.bukkit.inventory.ItemStack getBoots() {return inventory.getItem(36);}
        };
    }
}

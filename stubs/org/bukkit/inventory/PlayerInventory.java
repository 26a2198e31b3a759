// Stand-in for the game server's API (Bukkit): a player's inventory and the slot in hand.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    int getHeldItemSlot();
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);

    /** The item in the off hand (slot 40); air when empty. */
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);
}

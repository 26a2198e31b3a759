// Stand-in for the game server's API (Bukkit): a player's inventory and the slot in hand.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    int getHeldItemSlot();
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);

    /** The item in the off hand (slot 40); air when empty. */
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);

    /** The armor slots (36 to 39): boots, leggings, chestplate and helmet; null for an empty slot. */
    default ItemStack[] getArmorContents() {
        ItemStack[] armor = new ItemStack[4];
        for (int i = 0; i < armor.length; i++) armor[i] = getItem(36 + i);
        return armor;
    }

    default void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) setItem(36 + i, i < items.length ? items[i] : null);
    }

    /** The storage slots (0 to 35: the hotbar 0 to 8, then the main rows); null for an empty slot. */
    default ItemStack[] getStorageContents() {
        ItemStack[] items = new ItemStack[36];
        for (int i = 0; i < items.length; i++) items[i] = getItem(i);
        return items;
    }
}

// Stand-in for the game server's API (Bukkit): the armour an entity wears.
package org.bukkit.inventory;

public interface EntityEquipment {
    /** The worn piece, or null for an empty slot. */
    ItemStack getHelmet();
    ItemStack getChestplate();
    ItemStack getLeggings();
    ItemStack getBoots();
}

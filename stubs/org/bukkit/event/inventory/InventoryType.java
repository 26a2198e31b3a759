// Stand-in for the game server's API (Bukkit): the kinds of inventory, and the kinds of slot in a window.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, DISPENSER, DROPPER, FURNACE, WORKBENCH, CRAFTING, ENCHANTING, BREWING, PLAYER, CREATIVE, MERCHANT,
    ENDER_CHEST, ANVIL, BEACON, HOPPER, SHULKER_BOX, BARREL,
    SMITHING, BLAST_FURNACE, LECTERN, SMOKER, LOOM, CARTOGRAPHY, GRINDSTONE, STONECUTTER, COMPOSTER;

    public enum SlotType {RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL}
}

// Stand-in for the game server's API (Bukkit): the slots of an entity's equipment.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}

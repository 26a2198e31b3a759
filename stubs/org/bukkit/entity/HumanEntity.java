// Stand-in for the game server's API (Bukkit): a human entity, with an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity {
    PlayerInventory getInventory();
}

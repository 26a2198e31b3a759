// Stand-in for the game server's API (Bukkit): a non-player character (villager...).
package org.bukkit.entity;

public interface NPC extends LivingEntity {
}

// Stand-in for the game server's API (Bukkit): a mob that lives in water.
package org.bukkit.entity;

public interface WaterMob extends LivingEntity {
}

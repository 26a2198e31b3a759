// Stand-in for the game server's API (Bukkit): a passive animal (cow, sheep...).
package org.bukkit.entity;

public interface Animals extends LivingEntity {
}

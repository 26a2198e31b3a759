// Stand-in for the game server's API (Bukkit): an arrow.
package org.bukkit.entity;

public interface Arrow extends Projectile {
}

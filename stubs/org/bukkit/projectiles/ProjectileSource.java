// Stand-in for the game server's API (Bukkit): what can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}

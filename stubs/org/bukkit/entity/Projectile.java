// Stand-in for the game server's API (Bukkit): a projectile (arrow, snowball…) and who shot it.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();
}

// Stand-in for the game server's API (Bukkit): an entity that lives (has health, takes damage, dies, can be
// killed by a player).
package org.bukkit.entity;

import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
    /** The player who killed this entity, or null. */
    Player getKiller();
    /** The last damage this entity took, or null. */
    EntityDamageEvent getLastDamageCause();

    boolean isInvisible();

    void setInvisible(boolean invisible);
}

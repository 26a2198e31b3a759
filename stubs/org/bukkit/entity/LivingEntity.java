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

    /** Takes the damage off the entity's health. */
    void damage(double amount);

    /** The height of the entity's eyes above its feet. */
    default double getEyeHeight() {return getHeight() * 0.85;}

    /** Where the entity's eyes are, looking where the entity looks. */
    default org.bukkit.Location getEyeLocation() {return getLocation().add(0, getEyeHeight(), 0);}
    /** Gives the entity the effect, in place of one of the same kind; whether it was given. */
    boolean addPotionEffect(org.bukkit.potion.PotionEffect effect);

    /** Whether the entity has an effect of the kind. */
    boolean hasPotionEffect(org.bukkit.potion.PotionEffectType type);
}

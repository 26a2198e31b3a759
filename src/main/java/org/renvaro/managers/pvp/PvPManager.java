package org.renvaro.managers.pvp;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * Who is behind damage: the entity itself, or the one that shot the projectile.
 * As a listener it cancels a player's hit on another player when either of them has PvP off.
 */
public final class PvPManager implements Listener {
    public PvPManager() {
    }

    /**
     * LOW runs before most handlers, so later ones see the cancellation; events already cancelled
     * are skipped.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public void onDamage(EntityDamageByEntityEvent event) {
        // A projectile counts as its shooter, so arrows between players are held to the same rule
        // as hits.
        LivingEntity damager = getGenericDamager(event.getDamager());
        // Only player-on-player damage is judged; mobs and projectiles with no living shooter
        // pass.
        if (!(event.getEntity() instanceof Player) || !(damager instanceof Player)) return;
        // Either side having PvP off is enough to cancel.
        if (!KingdomPlayer.getKingdomPlayer((Player) event.getEntity()).isPvp() || !KingdomPlayer.getKingdomPlayer((Player) damager).isPvp())
            event.setCancelled(true);
    }

    /**
     * The living entity that dealt the damage: the damager itself, or the shooter of a projectile;
     * null when no living entity is behind it.
     */
    public static LivingEntity getGenericDamager(Entity damager) {
        if (damager instanceof LivingEntity) return (LivingEntity) damager;
        // A projectile's shooter may be a block rather than an entity; that gives null.
        if (damager instanceof Projectile) {
            Object shooter = ((Projectile) damager).getShooter();
            if (shooter instanceof LivingEntity) return (LivingEntity) shooter;
        }
        return null;
    }

    /**
     * Who killed the dead entity: the player the server credits, else the living entity behind the last
     * damage it took; null when none.
     */
    public static LivingEntity getKiller(EntityDeathEvent event) {
        Entity dead = event.getEntity();
        if (!(dead instanceof LivingEntity)) return null;
        LivingEntity victim = (LivingEntity) dead;
        Player killer = victim.getKiller();
        // Bukkit sets the killer only when a player gets the credit.
        if (killer instanceof LivingEntity) return (LivingEntity) killer;
        EntityDamageEvent last = victim.getLastDamageCause();
        // Only the last damage is looked at: a death by fall or fire after an entity's hit gives
        // null.
        if (last instanceof EntityDamageByEntityEvent) return getGenericDamager(((EntityDamageByEntityEvent) last).getDamager());
        return null;
    }
}

package org.renvaro.managers.land.protection.explosions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps chosen entities from the damage of a given explosion, e.g. the entities around a siege
 * cannon's hit from the hit's own blast.
 */
public final class LandExplosionManager implements Listener {
    /**
     * The entities kept from each explosive's blast, by explosive; an explosive that is gone is
     * dropped.
     */
    private static final Map<Entity, Set<UUID>> PROTECTED = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Keeps the entity from the blast of the explosive.
     *
     * @param source the entity that set the explosive off (e.g. the shooter), whose blasts are
     *               kept off the entity too; null when none.
     */
    public static void protectEntityFromExplosion(@Nullable Entity source, Entity explosive, Entity entity) {
        // The sets are concurrent because the synchronized outer map only guards its own
        // operations. One entity may be kept from several explosives.
        PROTECTED.computeIfAbsent(explosive, k -> ConcurrentHashMap.newKeySet()).add(entity.getUniqueId());
        // Damage whose damager is the source is then cancelled too, as long as it is explosion
        // damage.
        if (source != null) PROTECTED.computeIfAbsent(source, k -> ConcurrentHashMap.newKeySet()).add(entity.getUniqueId());
    }

    /**
     * The damager is the lookup key. An explosive with no entry protects nothing.
     */
    public static boolean isProtected(Entity explosive, Entity entity) {
        Set<UUID> entities = PROTECTED.get(explosive);
        return entities != null && entities.contains(entity.getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onExplosionDamage(EntityDamageByEntityEvent event) {
        // Only explosion damage is cancelled, so other damage from the same entity still lands.
        // Entries are never removed here.
        if (event.getCause() != DamageCause.ENTITY_EXPLOSION && event.getCause() != DamageCause.BLOCK_EXPLOSION) return;
        if (isProtected(event.getDamager(), event.getEntity())) event.setCancelled(true);
    }
}

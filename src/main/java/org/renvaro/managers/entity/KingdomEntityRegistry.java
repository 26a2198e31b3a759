package org.renvaro.managers.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.renvaro.managers.entity.types.KingdomEntity;

/**
 * The plugin's entities that are alive, by entity. An entity leaves the registry when it dies or
 * is removed.
 */
public final class KingdomEntityRegistry implements Listener {
    /**
     * Keyed by unique id, so any Entity object of the same entity finds the entry.
     */
    private static final Map<UUID, KingdomEntity> ENTITIES = new ConcurrentHashMap<>();

    public static void register(KingdomEntity kingdomEntity) {
        // Registering the same entity again replaces its entry.
        ENTITIES.put(kingdomEntity.getEntity().getUniqueId(), kingdomEntity);
    }

    public static KingdomEntity unregister(Entity entity) {
        return ENTITIES.remove(entity.getUniqueId());
    }

    /**
     * The plugin's entity for the entity, or null when it is not one.
     */
    public static KingdomEntity get(Entity entity) {
        return ENTITIES.get(entity.getUniqueId());
    }

    /**
     * MONITOR runs last, so listeners at other priorities can still find the entity during its
     * death event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent event) {
        unregister(event.getEntity());
    }

    /**
     * This also removes entities that leave without dying.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onRemove(EntityRemoveEvent event) {
        unregister(event.getEntity());
    }
}

/*
 * Routes entity death, player quit and, where the server provides it, entity removal events to
 * each registered entity container whose entity type matches the event's entity. Containers are
 * held as weak keys of a Caffeine cache, so a container nothing else references can be dropped
 * without an explicit unregister, and weak keys are compared by identity. A death event calls a
 * container's death handler, while quit and remove events call its leave handler.
 */
package org.renvaro.utils.hash;

import java.util.Set;
import java.util.function.BiConsumer;

import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import com.github.benmanes.caffeine.cache.Cache;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.cache.caffeine.CacheHandler;
import org.renvaro.utils.internal.reflection.Reflect;

@SuppressWarnings("unchecked")
public final class EntityHashHandler implements Listener {
    /**
     * Only the keys are ever read; every put stores true as the value.
     */
    private final static Cache<EntityHashContainer, Boolean> containers = CacheHandler.newBuilder().weakKeys().build();

    public EntityHashHandler(Kingdoms core) {
        // The remove listener is registered only when this class check passes, so servers without
        // that event still get death and quit dispatch.
        if (Reflect.classExists("org.bukkit.event.entity.EntityRemoveEvent")) {
            core.registerEvent(new RemoveListener());
        }
    }

    protected static void register(EntityHashContainer container) {
        containers.put(container, true);
    }

    private static void dispatch(Entity entity, boolean death) {
        Class entityClass = entity.getClass();
        for (EntityHashContainer container : (Set<EntityHashContainer>) (Set) containers.asMap().keySet()) {
            EntityHashContainer target;
            // Matching is by supertype: a container built for Entity receives every entity, while
            // one built for Player receives only players. When the handler for the chosen event is
            // null, that container is skipped.
            if ((target = container).entityClass.isAssignableFrom(entityClass)) {
                BiConsumer handler;
                if ((handler = death ? target.deathHandle : target.leaveHandle) != null) handler.accept(target, entity);
            }
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onDeath(EntityDeathEvent e) {
        dispatch(e.getEntity(), true);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onQuit(PlayerQuitEvent e) {
        dispatch(e.getPlayer(), false);
    }

    private final static class RemoveListener implements Listener {
        @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
        private static void onEntityRemove(EntityRemoveEvent e) {
            dispatch(e.getEntity(), false);
        }
    }
}

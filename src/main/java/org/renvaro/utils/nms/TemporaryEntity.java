package org.renvaro.utils.nms;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.entity.Entity;

public class TemporaryEntity {
    /**
     * Weak keys let entities that are no longer referenced elsewhere drop out without being
     * unregistered. Adding the same entity twice keeps one entry.
     */
    private static final Set<Entity> entities = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Registers the given {@link Entity} as a temporary entity which can be removed later.
     *
     * @param entity the entity to register as a temporary entity.
     * @throws NullPointerException if the entity is null.
     */
    public static void addTemporaryEntity(Entity entity) {
        entities.add(Objects.requireNonNull(entity));
    }

    /**
     * Removes all registered temporary entities from the server.
     * <p>
     * This method doesn't affect any other entity that wasn't registered before.
     */
    public static void removeAllTemporaryEntities() {
        entities.forEach(Entity::remove);
    }
}

/*
 * Builds and spawns a Bukkit entity of a given class at a set location, optionally running a
 * modifier on it. at must be called before spawn, and repeating at or modify replaces the earlier
 * value.
 */
package org.renvaro.utils.nms;

import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.renvaro.utils.versionsupport.VersionSupport;

public final class EntitySpawner<T extends Entity> {
    private final Class<T> entityType;
    private Location location;
    private Consumer<T> modifier;

    public EntitySpawner(Class<T> entityType) {
        this.entityType = entityType;
    }

    public static <T extends Entity> EntitySpawner<T> of(Class<T> type) {
        return new EntitySpawner<>(type);
    }

    public final EntitySpawner<T> at(Location location) {
        this.location = Objects.requireNonNull(location);
        return this;
    }

    public final EntitySpawner<T> modify(Consumer<T> consumer) {
        modifier = Objects.requireNonNull(consumer);
        return this;
    }

    public final T spawn() {
        Objects.requireNonNull(location, "No location provided for entity");
        // When the server supports pre-spawn functions, the modifier runs inside World.spawn.
        // Otherwise it runs after the plain spawn, so the entity is already in the world when it
        // is modified.
        if (modifier != null && VersionSupport.SUPPORTS_PRE_SPAWN_FUNCTIONS) {
            return location.getWorld().spawn(location, entityType, modifier);
        } else {
            Entity entity = location.getWorld().spawn(location, entityType);
            if (modifier != null) modifier.accept((T) entity);
            return (T) entity;
        }
    }
}

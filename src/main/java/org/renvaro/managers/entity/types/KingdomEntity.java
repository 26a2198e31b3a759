package org.renvaro.managers.entity.types;

import org.bukkit.entity.Entity;

/**
 * An entity that belongs to the plugin (a champion, a soldier, a land's guard...), registered in
 * {@link org.renvaro.managers.entity.KingdomEntityRegistry} while it lives.
 */
public interface KingdomEntity {
    /**
     * The registry keys the entity by its unique id.
     */
    Entity getEntity();
}

package org.renvaro.utils.hash;

import java.util.function.BiConsumer;

import org.bukkit.entity.Entity;

/**
 * Base of the entity-keyed maps and sets. Each container registers itself with
 * {@link EntityHashHandler}, which calls its leave handler when one of its entity type quits or is
 * removed, and its death handler when one dies. C is the concrete container type that the
 * handlers receive.
 */
public abstract class EntityHashContainer<C extends EntityHashContainer<C, E>, E extends Entity> {
    protected final Class<E> entityClass;
    /**
     * Null when the container takes no callback for that case.
     */
    protected final BiConsumer<C, E> leaveHandle, deathHandle;

    protected EntityHashContainer(Class<E> entityClass, BiConsumer<C, E> leaveHandle, BiConsumer<C, E> deathHandle) {
        this.entityClass = entityClass;
        this.leaveHandle = leaveHandle;
        this.deathHandle = deathHandle;
        // This runs before subclass constructors set their own fields. Anything register does with
        // the container at this point sees those fields unset.
        EntityHashHandler.register(this);
    }
}

/*
 * Declares the map form of an entity container, an abstract Map keyed by entities of one class
 * that passes its leave and death handlers to its parent type. Builders collect an initial
 * capacity and both handlers before creating a concrete map; the only concrete builder here,
 * WeakBuilder, produces an EntityWeakHashMap.
 */
package org.renvaro.utils.hash;

import java.util.Map;
import java.util.function.BiConsumer;

import org.bukkit.entity.Entity;

@SuppressWarnings("NullableProblems")
public abstract class EntityHashMap<M extends EntityHashMap<M, E, V>, E extends Entity, V> extends EntityHashContainer<M, E> implements Map<E, V> {
    protected EntityHashMap(Class<E> entityClass, BiConsumer<M, E> leaveHandle, BiConsumer<M, E> deathHandle) {
        super(entityClass, leaveHandle, deathHandle);
    }

    @Override
    public abstract V put(E entity, V value);

    /**
     * These add entity-typed overloads beside Map's Object-keyed remove and containsKey; a call
     * whose argument is statically an E resolves to these.
     */
    public abstract V remove(E entity);

    public abstract boolean containsKey(E entity);

    public static <E extends Entity, V> WeakBuilder<E, V> weakBuilder(Class<E> entityClass) {
        return new WeakBuilder<>(entityClass);
    }

    public abstract static class Builder<M extends EntityHashMap<M, E, V>, E extends Entity, V> {
        protected Builder(Class<E> entityClass) {
            this.entityClass = entityClass;
        }

        protected BiConsumer<M, E> leaveHandle, deathHandle;
        protected final Class<E> entityClass;
        /**
         * Stays 0 unless size() is called, and is handed to the concrete map as its initial
         * capacity.
         */
        protected int size;

        public Builder<M, E, V> size(int size) {
            this.size = size;
            return this;
        }

        public Builder<M, E, V> onLeave(BiConsumer<M, E> handle) {
            this.leaveHandle = handle;
            return this;
        }

        public Builder<M, E, V> onDeath(BiConsumer<M, E> handle) {
            this.deathHandle = handle;
            return this;
        }

        public abstract M build();
    }

    /**
     * Each setter is overridden only to narrow its return type, so a chain such as
     * weakBuilder(Player.class).size(16).onDeath(h).build() stays typed as WeakBuilder and yields
     * an EntityWeakHashMap of players.
     */
    public final static class WeakBuilder<E extends Entity, V> extends EntityHashMap.Builder<EntityWeakHashMap<E, V>, E, V> {
        protected WeakBuilder(Class<E> entityClass) {
            super(entityClass);
        }

        @Override
        public final WeakBuilder<E, V> size(int size) {
            super.size(size);
            return this;
        }

        @Override
        public final WeakBuilder<E, V> onLeave(BiConsumer<EntityWeakHashMap<E, V>, E> handle) {
            this.leaveHandle = handle;
            return this;
        }

        @Override
        public final WeakBuilder<E, V> onDeath(BiConsumer<EntityWeakHashMap<E, V>, E> handle) {
            super.onDeath(handle);
            return this;
        }

        @Override
        public final EntityWeakHashMap<E, V> build() {
            // Any handler that was never set is passed along as null.
            return new EntityWeakHashMap<>(entityClass, size, leaveHandle, deathHandle);
        }
    }
}

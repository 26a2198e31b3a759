/*
 * Declares the set form of an entity container, an abstract Set of entities of one class with
 * entity-typed add, remove and contains, passing its leave and death handlers to its parent type.
 * Two builders collect an initial capacity and both handlers: WeakBuilder creates an
 * EntityWeakHashSet and UUIDBuilder creates an EntityUUIDHashSet. Each concrete builder narrows
 * the setters' return types, so a fluent chain keeps its own builder type through to build().
 */
package org.renvaro.utils.hash;

import java.util.Set;
import java.util.function.BiConsumer;

import org.bukkit.entity.Entity;

@SuppressWarnings("NullableProblems")
public abstract class EntityHashSet<C extends EntityHashSet<C, E>, E extends Entity> extends EntityHashContainer<C, E> implements Set<E> {
    protected EntityHashSet(Class<E> entityClass, BiConsumer<C, E> leaveHandle, BiConsumer<C, E> deathHandle) {
        super(entityClass, leaveHandle, deathHandle);
    }

    @Override
    public abstract boolean add(E entity);

    /**
     * These overload Set's Object-typed remove and contains; a call whose argument is statically
     * an E resolves here, while an Object argument reaches the Set method.
     */
    public abstract boolean remove(E entity);

    public abstract boolean contains(E entity);

    public static <E extends Entity> WeakBuilder<E> weakBuilder(Class<E> entityClass) {
        return new WeakBuilder<>(entityClass);
    }

    public static <E extends Entity> UUIDBuilder<E> uuidBuilder(Class<E> entityClass) {
        return new UUIDBuilder<>(entityClass);
    }

    public abstract static class Builder<C extends EntityHashSet<C, E>, E extends Entity> {
        protected Builder(Class<E> entityClass) {
            this.entityClass = entityClass;
        }

        protected BiConsumer<C, E> leaveHandle, deathHandle;
        protected final Class<E> entityClass;
        /**
         * Stays 0 unless size() is called; build() passes it to the concrete set's constructor as
         * its initial capacity.
         */
        protected int size;

        public Builder<C, E> size(int size) {
            this.size = size;
            return this;
        }

        public Builder<C, E> onLeave(BiConsumer<C, E> handle) {
            this.leaveHandle = handle;
            return this;
        }

        public Builder<C, E> onDeath(BiConsumer<C, E> handle) {
            this.deathHandle = handle;
            return this;
        }

        /**
         * Returns the base set type; each concrete builder narrows this to its own set class.
         */
        public abstract EntityHashSet<C, E> build();
    }

    public final static class WeakBuilder<E extends Entity> extends EntityHashSet.Builder<EntityWeakHashSet<E>, E> {
        protected WeakBuilder(Class<E> entityClass) {
            super(entityClass);
        }

        @Override
        public final WeakBuilder<E> size(int size) {
            super.size(size);
            return this;
        }

        @Override
        public final WeakBuilder<E> onLeave(BiConsumer<EntityWeakHashSet<E>, E> handle) {
            super.onLeave(handle);
            return this;
        }

        @Override
        public final WeakBuilder<E> onDeath(BiConsumer<EntityWeakHashSet<E>, E> handle) {
            super.onDeath(handle);
            return this;
        }

        @Override
        public final EntityWeakHashSet<E> build() {
            return new EntityWeakHashSet<>(entityClass, size, leaveHandle, deathHandle);
        }
    }

    /**
     * Has the same setters as WeakBuilder, narrowed to return UUIDBuilder, and build() passes the
     * same four values to an EntityUUIDHashSet.
     */
    public final static class UUIDBuilder<E extends Entity> extends EntityHashSet.Builder<EntityUUIDHashSet<E>, E> {
        protected UUIDBuilder(Class<E> entityClass) {
            super(entityClass);
        }

        @Override
        public final UUIDBuilder<E> size(int size) {
            super.size(size);
            return this;
        }

        @Override
        public final UUIDBuilder<E> onLeave(BiConsumer<EntityUUIDHashSet<E>, E> handle) {
            super.onLeave(handle);
            return this;
        }

        @Override
        public final UUIDBuilder<E> onDeath(BiConsumer<EntityUUIDHashSet<E>, E> handle) {
            super.onDeath(handle);
            return this;
        }

        @Override
        public final EntityUUIDHashSet<E> build() {
            return new EntityUUIDHashSet<>(entityClass, size, leaveHandle, deathHandle);
        }
    }
}

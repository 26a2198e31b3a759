/*
 * Keeps a set of entities as their UUIDs alone. Adding, removing and membership work on the UUID
 * of the entity passed in. Iteration resolves each UUID through Bukkit.getEntity and yields only
 * entities of the set's class, so size can count UUIDs that iteration skips. The array and bulk
 * methods reuse these per-element methods or work on the UUID set directly.
 */
package org.renvaro.utils.hash;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

/**
 * Entity set that keeps only the entities' UUIDs, so it never holds an entity in memory.
 * Iterating looks each entity up on the server and skips those no longer there.
 */
@SuppressWarnings("NullableProblems")
public final class EntityUUIDHashSet<E extends Entity> extends EntityHashSet<EntityUUIDHashSet<E>, E> {
    private final Set<UUID> ids;

    protected EntityUUIDHashSet(Class<E> entityClass, int size, BiConsumer<EntityUUIDHashSet<E>, E> leaveHandle, BiConsumer<EntityUUIDHashSet<E>, E> deathHandle) {
        super(entityClass, leaveHandle, deathHandle);
        this.ids = new HashSet<>(size);
    }

    @Override
    public boolean add(E entity) {
        return ids.add(entity.getUniqueId());
    }

    @Override
    public boolean remove(E entity) {
        return ids.remove(entity.getUniqueId());
    }

    @Override
    public boolean remove(Object o) {
        // Any object that is not an Entity, null included, gives false rather than an exception.
        return o instanceof Entity && ids.remove(((Entity) o).getUniqueId());
    }

    @Override
    public boolean contains(E entity) {
        return ids.contains(entity.getUniqueId());
    }

    @Override
    public boolean contains(Object o) {
        return o instanceof Entity && ids.contains(((Entity) o).getUniqueId());
    }

    @Override
    public int size() {
        return ids.size();
    }

    @Override
    public boolean isEmpty() {
        return ids.isEmpty();
    }

    @Override
    public void clear() {
        ids.clear();
    }

    @Override
    public Iterator<E> iterator() {
        Iterator<UUID> idIterator = ids.iterator();
        return new Iterator<E>() {
            // The lookahead runs when the iterator is made, so hasNext is a plain null check; with
            // an empty set, or one whose entities are all gone, next is null from the start.
            private E next = advance();

            private E advance() {
                while (idIterator.hasNext()) {
                    Entity entity = Bukkit.getEntity(idIterator.next());
                    // isInstance is false for null, so a UUID whose entity the server no longer
                    // finds, or one of another class, is passed over.
                    if (entityClass.isInstance(entity)) return entityClass.cast(entity);
                }
                return null;
            }

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public E next() {
                if (next == null) throw new NoSuchElementException();
                E current = next;
                next = advance();
                return current;
            }
        };
    }

    // Set's bulk operations come from AbstractSet, which is built on the methods above.
    private final Set<E> view = new AbstractSet<E>() {
        @Override
        public Iterator<E> iterator() {
            return EntityUUIDHashSet.this.iterator();
        }

        @Override
        public int size() {
            // Counts stored UUIDs, which can be more than iteration yields; AbstractCollection's
            // toArray trims the result when iteration ends early.
            return ids.size();
        }
    };

    @Override
    public Object[] toArray() {
        return view.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return view.toArray(a);
    }

    @Override
    public boolean containsAll(java.util.Collection<?> c) {
        for (Object o : c) if (!contains(o)) return false;
        return true;
    }

    @Override
    public boolean addAll(java.util.Collection<? extends E> c) {
        boolean changed = false;
        // The |= still adds every element after the first one that changes the set.
        for (E entity : c) changed |= add(entity);
        return changed;
    }

    @Override
    public boolean retainAll(java.util.Collection<?> c) {
        Set<UUID> keep = new HashSet<>();
        // Only Entity elements of c are kept as UUIDs, so a collection with no entities in it
        // empties the set.
        for (Object o : c) if (o instanceof Entity) keep.add(((Entity) o).getUniqueId());
        return ids.retainAll(keep);
    }

    @Override
    public boolean removeAll(java.util.Collection<?> c) {
        boolean changed = false;
        for (Object o : c) changed |= remove(o);
        return changed;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '(' + ids + ')';
    }
}

/*
 * Implements the entity set as a thin layer over a set view of a WeakHashMap, forwarding each Set
 * operation to it. Members are held weakly, so an entity drops out of the set once it is garbage
 * collected, and size or iteration can shrink without any call here. Membership uses the entity's
 * equals and hashCode. Unlike the map form, this class is not final.
 */
package org.renvaro.utils.hash;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.Spliterator;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ALL")
public class EntityWeakHashSet<E extends Entity> extends EntityHashSet<EntityWeakHashSet<E>, E> {
    /**
     * Created by Collections.newSetFromMap, which requires the map to be empty at that moment and
     * keeps one map entry per member.
     */
    private final Set<E> set;

    protected EntityWeakHashSet(Class<E> entityClass, int size, BiConsumer<EntityWeakHashSet<E>, E> leaveHandle, BiConsumer<EntityWeakHashSet<E>, E> deathHandle) {
        super(entityClass, leaveHandle, deathHandle);
        // As in the map, size is the initial capacity: 0 is valid, and a negative value throws
        // IllegalArgumentException.
        this.set = Collections.newSetFromMap(new WeakHashMap<>(size));
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public boolean isEmpty() {
        return set.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return set.contains(o);
    }

    @Override
    public boolean contains(E entity) {
        return set.contains(entity);
    }

    @NotNull
    @Override
    public Iterator<E> iterator() {
        // Iterators, spliterators and streams all come from the backing set; WeakHashMap's
        // iterators are fail-fast, so changing the set other than through the iterator during a
        // loop throws ConcurrentModificationException.
        return set.iterator();
    }

    @Override
    public void forEach(Consumer<? super E> action) {
        set.forEach(action);
    }

    @NotNull
    @Override
    public Object[] toArray() {
        return set.toArray();
    }

    @NotNull
    @Override
    public <T> T[] toArray(@NotNull T[] a) {
        return set.toArray(a);
    }

    @Override
    public boolean add(E entity) {
        return set.add(entity);
    }

    @Override
    public boolean remove(Object o) {
        return set.remove(o);
    }

    @Override
    public boolean remove(E entity) {
        // The E overload and the Object overload above both remove through the same backing set.
        return set.remove(entity);
    }

    @Override
    public boolean containsAll(@NotNull Collection<?> c) {
        return set.containsAll(c);
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends E> c) {
        return set.addAll(c);
    }

    @Override
    public boolean retainAll(@NotNull Collection<?> c) {
        return set.retainAll(c);
    }

    @Override
    public boolean removeAll(@NotNull Collection<?> c) {
        return set.removeAll(c);
    }

    @Override
    public boolean removeIf(Predicate<? super E> filter) {
        return set.removeIf(filter);
    }

    @Override
    public void clear() {
        set.clear();
    }

    @Override
    public Spliterator<E> spliterator() {
        return set.spliterator();
    }

    @Override
    public Stream<E> stream() {
        return set.stream();
    }

    @Override
    public Stream<E> parallelStream() {
        return set.parallelStream();
    }

    @Override
    public String toString() {
        // Prints the class simple name followed by the backing set's contents in parentheses, for
        // example EntityWeakHashSet([...]).
        return getClass().getSimpleName() + '(' + set + ')';
    }
}

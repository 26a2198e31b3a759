/*
 * Implements the entity map by forwarding its Map operations to a single WeakHashMap, wrapped once
 * through NonNullMap.of at construction. Because WeakHashMap holds keys weakly, an entry vanishes
 * once its entity object is garbage collected, so size, iteration and lookups can change between
 * calls with no removal made here. WeakHashMap finds keys by the entity's equals and hashCode, not
 * by identity. The leave and death handlers go to the parent type for event dispatch.
 */
package org.renvaro.utils.hash;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.utils.internal.nonnull.NonNullMap;

@SuppressWarnings("ALL")
public final class EntityWeakHashMap<E extends Entity, V> extends EntityHashMap<EntityWeakHashMap<E, V>, E, V> {
    /**
     * Holds the wrapper rather than the raw WeakHashMap, and every method below calls through it.
     */
    private final Map<E, V> map;

    protected EntityWeakHashMap(Class<E> entityClass, int size, BiConsumer<EntityWeakHashMap<E, V>, E> leaveHandle, BiConsumer<EntityWeakHashMap<E, V>, E> deathHandle) {
        super(entityClass, leaveHandle, deathHandle);
        // size becomes the WeakHashMap's initial capacity: a 0 from a builder that never set it is
        // accepted, while a negative value makes the WeakHashMap constructor throw
        // IllegalArgumentException.
        this.map = NonNullMap.of(new WeakHashMap<>(size));
    }

    @Override
    public final int size() {
        return map.size();
    }

    @Override
    public final boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public final boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public final boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public final V get(Object key) {
        return map.get(key);
    }

    @Override
    public final V remove(Object key) {
        return map.remove(key);
    }

    @Override
    public final void putAll(@NotNull Map map) {
        this.map.putAll(map);
    }

    @Override
    public final void clear() {
        map.clear();
    }

    @NotNull
    @Override
    public final Set<E> keySet() {
        // These views belong to the wrapped map, so removing through them removes from this map,
        // and they also lose entries whose keys have been collected.
        return map.keySet();
    }

    @NotNull
    @Override
    public final Collection<V> values() {
        return map.values();
    }

    @NotNull
    @Override
    public final Set<Entry<E, V>> entrySet() {
        return map.entrySet();
    }

    @Override
    public final V put(E key, V value) {
        return map.put(key, value);
    }

    /**
     * Both remove overloads end in the same call; this E form implements the parent's abstract
     * overload.
     */
    @Override
    public final V remove(E key) {
        return map.remove(key);
    }

    @Override
    public final boolean containsKey(E key) {
        return map.containsKey(key);
    }

    @Override
    public final V getOrDefault(Object key, V defaultValue) {
        return map.getOrDefault(key, defaultValue);
    }

    @Override
    public final void forEach(BiConsumer<? super E, ? super V> action) {
        map.forEach(action);
    }

    @Override
    public final void replaceAll(BiFunction<? super E, ? super V, ? extends V> function) {
        map.replaceAll(function);
    }

    @Override
    @Nullable
    public final V putIfAbsent(E key, V value) {
        return map.putIfAbsent(key, value);
    }

    @Override
    public final boolean remove(Object key, Object value) {
        return map.remove(key, value);
    }

    @Override
    public final boolean replace(E key, V oldValue, V newValue) {
        return map.replace(key, oldValue, newValue);
    }

    @Override
    @Nullable
    public final V replace(E key, V value) {
        return map.replace(key, value);
    }

    @Override
    public final V computeIfAbsent(E key, @NotNull Function<? super E, ? extends V> mappingFunction) {
        return map.computeIfAbsent(key, mappingFunction);
    }

    @Override
    public final V computeIfPresent(E key, @NotNull BiFunction<? super E, ? super V, ? extends V> remappingFunction) {
        return map.computeIfPresent(key, remappingFunction);
    }

    @Override
    public final V compute(E key, @NotNull BiFunction<? super E, ? super V, ? extends V> remappingFunction) {
        return map.compute(key, remappingFunction);
    }

    @Override
    public final V merge(E key, @NotNull V value, @NotNull BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
        return map.merge(key, value, remappingFunction);
    }

    @Override
    public final String toString() {
        // Prefixes the class simple name, so the output reads EntityWeakHashMap(...) with the
        // wrapped map's own text inside the parentheses.
        return getClass().getSimpleName() + '(' + map + ')';
    }
}

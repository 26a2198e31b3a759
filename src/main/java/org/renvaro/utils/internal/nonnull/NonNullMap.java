package org.renvaro.utils.internal.nonnull;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A map that refuses null keys and values with a NullPointerException, so a null never gets
 * stored by mistake. Reads, removals and views go straight to the backing map.
 */
public final class NonNullMap<K, V> extends AbstractMap<K, V> {
    private final Map<K, V> map;

    /**
     * Backed by a new HashMap.
     */
    public NonNullMap() {
        this(new HashMap<>());
    }

    /**
     * The given map is kept as it is, not copied, so changes made to it elsewhere show here too.
     */
    private NonNullMap(Map<K, V> map) {
        this.map = map;
    }

    /**
     * Wraps the given map. It should be empty, or hold no nulls.
     */
    public static <K, V> NonNullMap<K, V> of(Map<K, V> map) {
        return new NonNullMap<>(map);
    }

    @Override
    public V put(K key, V value) {
        // The message is only built when a check fails, so toString of the other argument runs
        // only then. putAll from AbstractMap calls put, so it is checked as well.
        Objects.requireNonNull(key, () -> "Cannot put null key with value: " + value);
        Objects.requireNonNull(value, () -> "Cannot put null value for key: " + key);
        return map.put(key, value);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public V remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public Set<K> keySet() {
        return map.keySet();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}

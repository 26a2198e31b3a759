package org.renvaro.utils.internal.integer;

import java.util.Iterator;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

/**
 * A hash map from primitive int keys (such as entity IDs) to values, without boxing the keys.
 */
public final class IntHashMap<V> implements Iterable<V> {
    /**
     * Keys stay primitive ints. get and remove return null for a missing key, so a stored null
     * value looks the same as no entry.
     */
    private final Int2ObjectOpenHashMap<V> map = new Int2ObjectOpenHashMap<>();

    /**
     * @return the value that was mapped to the key before, or null.
     */
    public V put(int key, V value) {
        return map.put(key, value);
    }

    public V get(int key) {
        return map.get(key);
    }

    /**
     * @return the value that was mapped to the key, or null.
     */
    public V remove(int key) {
        return map.remove(key);
    }

    public boolean containsKey(int key) {
        return map.containsKey(key);
    }

    public void clear() {
        map.clear();
    }

    /**
     * Iterates over the values.
     */
    @Override
    public Iterator<V> iterator() {
        // Values come in hash table order, not in insertion or key order.
        return map.values().iterator();
    }
}

package org.renvaro.utils.cache;

import java.util.Map;

/**
 * A Map backed by a cache. getIfPresent looks up a key without loading it, and getAll fetches many
 * keys at once.
 */
public interface CachingMap<K, V> extends Map<K, V> {
    /**
     * Returns the value from the cache without loading it if it is not present.
     * This may return {@code null} if nothing is associated with this key.
     *
     * @param key the key to get from it
     * @return the value associated to the key if any
     */
    V getIfPresent(K key);

    /**
     * Get multiple values at once.
     *
     * @param keys the keys to get
     * @return a map of keys with all their correspondent values.
     */
    Map<K, V> getAll(Iterable<? extends K> keys);
}

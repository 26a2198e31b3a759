package org.renvaro.data.managers.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.renvaro.constants.base.Keyed;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.KeyedDatabase;
import org.renvaro.main.KLogger;

/**
 * A data manager of objects stored under their key. An object that can't be loaded is reported and taken as
 * missing, so one broken record doesn't stop the others.
 */
public class KeyedDataManager<K, T extends Keyed<K>> extends DataManager<T> {
    private final KeyedDatabase<K, T> database;
    /**
     * Concurrent so objects can be looked up and cached from several threads; it takes no null
     * keys or values.
     */
    private final Map<K, T> loaded = new ConcurrentHashMap<>();

    public KeyedDataManager(Namespace namespace, KeyedDatabase<K, T> database) {
        super(namespace);
        this.database = database;
    }

    @Override
    public KeyedDatabase<K, T> getDatabase() {
        return database;
    }

    /**
     * Keeps the object in memory.
     *
     * @param saveNow whether to also save it to the database now.
     */
    public void cache(T data, boolean saveNow) {
        // Replaces any object already cached under the same key.
        loaded.put(data.getKey(), data);
        if (saveNow) database.save(data);
    }

    /**
     * The object in memory, or else the stored one (then kept in memory).
     *
     * @return null if there is none, or if it can't be loaded.
     */
    public T getOrLoadData(K key) {
        T data = loaded.get(key);
        if (data != null) return data;

        data = tryLoad(key);
        if (data == null) return null;
        // If another thread cached this key while it was loading, its object wins, so every caller
        // shares one instance.
        T raced = loaded.putIfAbsent(key, data);
        return raced == null ? data : raced;
    }

    private T tryLoad(K key) {
        try {
            return database.load(key);
        } catch (RuntimeException ex) {
            KLogger.error("Skipping " + key + " of " + this + ": " + ex.getMessage());
            Throwable cause = ex.getCause();
            if (cause != null) KLogger.error("  caused by " + cause);
            return null;
        }
    }

    /**
     * The object in memory, without loading it.
     */
    public T peek(K key) {
        return loaded.get(key);
    }

    public boolean exists(K key) {
        // An object only in memory counts as existing even if it was never saved.
        return loaded.containsKey(key) || database.hasData(key);
    }

    @Override
    public Collection<T> loadAllData(boolean cache) {
        List<T> all = new ArrayList<>();
        for (K key : database.getAllKeys()) {
            T data = loaded.get(key);
            if (data == null) {
                data = tryLoad(key);
                // Unreadable records are skipped, so the result can hold fewer objects than there
                // are stored keys.
                if (data == null) continue;
                // Without cache, freshly loaded objects stay out of memory, but already cached
                // ones are still returned.
                if (cache) {
                    T raced = loaded.putIfAbsent(key, data);
                    if (raced != null) data = raced;
                }
            }
            all.add(data);
        }
        return all;
    }

    @Override
    public Collection<T> getLoadedData() {
        return Collections.unmodifiableCollection(loaded.values());
    }

    @Override
    public int loadedCount() {
        return loaded.size();
    }

    @Override
    public void saveAll(boolean unload) {
        // A failed save is logged and the rest are still saved.
        for (T data : loaded.values()) {
            try {
                database.save(data);
            } catch (RuntimeException ex) {
                KLogger.error("Failed to save " + data.getKey() + " of " + this + ": " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        // Memory is cleared even when some saves failed.
        if (unload) loaded.clear();
    }

    @Override
    public void copyAllDataTo(DataManager<T> other) {
        // The other manager must be a KeyedDataManager, or this throws ClassCastException.
        KeyedDataManager<K, T> keyed = (KeyedDataManager<K, T>) other;
        // Entries with the same key replace the other's; both managers then hold the same
        // instances.
        keyed.loaded.putAll(loaded);
    }

    @Override
    public void delete(T data) {
        loaded.remove(data.getKey());
        database.delete(data.getKey());
    }
}

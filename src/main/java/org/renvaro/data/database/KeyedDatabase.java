package org.renvaro.data.database;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.renvaro.constants.base.Keyed;
import org.renvaro.data.database.dataprovider.IdDataTypeHandler;
import org.renvaro.data.database.dataprovider.MapDataGetter;
import org.renvaro.data.database.dataprovider.MapDataSetter;
import org.renvaro.data.handlers.abstraction.KeyedDataHandler;

/**
 * A store of keyed objects, one record per key. The handler writes each object into a record through
 * {@link MapDataSetter} and reads it back through {@link MapDataGetter}; the subclasses keep the records.
 */
public abstract class KeyedDatabase<K, T extends Keyed<K>> implements KingdomsDatabase {
    protected final String table;
    protected final KeyedDataHandler<K, T> handler;
    private final IdDataTypeHandler<K> idHandler;

    protected KeyedDatabase(String table, KeyedDataHandler<K, T> handler) {
        this.table = Objects.requireNonNull(table);
        this.handler = Objects.requireNonNull(handler);
        // Fetched once, so every call of this store turns keys into text the same way.
        this.idHandler = handler.getIdHandler();
    }

    /**
     * The record of the given id, or null if there is none.
     */
    protected abstract Map<String, Object> read(String id) throws Exception;

    /**
     * Called by save with a record built from scratch on each call, so it is the whole record of
     * the id.
     */
    protected abstract void write(String id, Map<String, Object> record) throws Exception;

    protected abstract void remove(String id) throws Exception;

    protected abstract boolean has(String id) throws Exception;

    protected abstract Collection<String> ids() throws Exception;

    protected abstract int countRecords() throws Exception;

    /**
     * Loads the object of the given key.
     *
     * @return null if nothing is stored under the key.
     * @throws IllegalStateException if the record can't be read or the handler can't load it.
     */
    public T load(K key) {
        // A null key fails here with a NullPointerException before the store is touched. This
        // conversion sits outside the try, so that exception is not wrapped.
        String id = idHandler.toText(key);
        Map<String, Object> record;
        try {
            record = read(id);
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read data " + id + " of " + table, ex);
        }
        // A missing record is not an error. The handler is only asked to load records that exist.
        if (record == null) return null;

        try {
            return handler.load(new MapDataGetter(record), key);
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot load data " + id + " of " + table, ex);
        }
    }

    public void save(T value) {
        String id = idHandler.toText(value.getKey());
        Map<String, Object> record = new LinkedHashMap<>();
        // Errors from the handler pass through as they are. Only the store's own write is wrapped
        // below.
        handler.save(new MapDataSetter(record), value);
        try {
            write(id, record);
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot save data " + id + " of " + table, ex);
        }
    }

    public void delete(K key) {
        String id = idHandler.toText(key);
        try {
            remove(id);
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot delete data " + id + " of " + table, ex);
        }
    }

    public boolean hasData(K key) {
        try {
            return has(idHandler.toText(key));
        } catch (Exception ex) {
            // The message names the key, not its text, because toText is inside the try and may be
            // what failed, as it does on a null key.
            throw new IllegalStateException("Cannot look up data " + key + " of " + table, ex);
        }
    }

    /**
     * The keys of every stored object.
     */
    public Set<K> getAllKeys() {
        // Kept in the order the store lists its ids. Two ids that read as the same key give a
        // single entry.
        Set<K> keys = new LinkedHashSet<>();
        try {
            // One id that fromText can't read aborts the whole listing.
            for (String id : ids()) keys.add(idHandler.fromText(id));
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot list the data of " + table, ex);
        }
        return keys;
    }

    @Override
    public int count() {
        try {
            return countRecords();
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot count the data of " + table, ex);
        }
    }

    public String getTable() {
        return table;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '(' + table + ')';
    }
}

package org.renvaro.data.managers.base;

import java.util.Collection;
import java.util.Objects;

import org.renvaro.constants.base.Keyed;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.KingdomsDatabase;

/**
 * Keeps the objects of one kind in memory and saves them to, and loads them from, its database.
 */
public abstract class DataManager<T extends Keyed<?>> {
    private final Namespace namespace;

    protected DataManager(Namespace namespace) {
        // The namespace must not be null, since toString and getDisplayName read it.
        this.namespace = Objects.requireNonNull(namespace);
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public abstract KingdomsDatabase getDatabase();

    /**
     * The name shown for this manager, e.g. in /k about: its namespace's key, such as "KINGDOMS".
     */
    public String getDisplayName() {
        return namespace.getKey();
    }

    /**
     * Loads every stored object. The objects already in memory are kept as they are.
     *
     * @param cache whether to keep the loaded objects in memory.
     * @return every object, loaded or already in memory.
     */
    public abstract Collection<T> loadAllData(boolean cache);

    /**
     * The objects in memory.
     */
    public abstract Collection<T> getLoadedData();

    /**
     * How many objects are in memory, which may differ from size().
     */
    public abstract int loadedCount();

    /**
     * How many objects are stored.
     */
    public int size() {
        // Asks the database, so objects cached but not yet saved are not counted, and stored ones
        // never loaded are.
        return getDatabase().count();
    }

    /**
     * Saves every object in memory.
     *
     * @param unload whether to drop them from memory afterwards.
     */
    public abstract void saveAll(boolean unload);

    /**
     * Puts every object in memory into the other manager's memory, to be saved by it.
     */
    public abstract void copyAllDataTo(DataManager<T> other);

    /**
     * Removes the object from memory and from the database.
     */
    public abstract void delete(T data);

    @Override
    public String toString() {
        // Used in log messages to name the manager.
        return namespace.asNormalizedString();
    }
}

package org.renvaro.data.database;

/**
 * Where a data manager keeps its objects.
 */
public interface KingdomsDatabase {
    /**
     * How many objects are stored.
     */
    int count();
}

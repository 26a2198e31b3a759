package org.renvaro.data.managers;

import java.util.Collection;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.KeyedDatabase;

/**
 * Keeps the kingdoms.
 */
public class KingdomManager extends GroupManager<Kingdom> {
    public KingdomManager(KeyedDatabase<java.util.UUID, Kingdom> database) {
        // All kingdoms are kept under this one namespace.
        super(Namespace.kingdoms("KINGDOMS"), database);
    }

    /** The kingdoms in memory (all of them once loaded at the start). */
    public Collection<Kingdom> getKingdoms() {
        return getLoadedData();
    }

    @Override
    protected String getTopType() {
        // This must match the config.yml path top.kingdoms.<name>, or getTopData finds no formula.
        return "kingdoms";
    }

    /** The kingdom at the position (from 1) of the default ranking, or null if there's none. */
    public Kingdom getKingdomAtPosition(int position) {
        return getAtTopPosition(position);
    }
}

package org.renvaro.data.managers;

import java.util.Collection;
import java.util.UUID;

import org.renvaro.constants.group.Nation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.KeyedDatabase;

/**
 * Keeps the nations.
 */
public class NationManager extends GroupManager<Nation> {
    public NationManager(KeyedDatabase<UUID, Nation> database) {
        // All nations are kept under this one namespace.
        super(Namespace.kingdoms("NATIONS"), database);
    }

    /** The nations in memory (all of them once loaded at the start). */
    public Collection<Nation> getNations() {
        return getLoadedData();
    }

    @Override
    protected String getTopType() {
        // This must match the config.yml path top.nations.<name>, or no ranking is found.
        return "nations";
    }
}

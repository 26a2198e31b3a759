package org.renvaro.data.history;

import org.renvaro.main.KingdomsGlobalsCenter;

/**
 * The versions of the stored data's layout. The ordinal is what gets stored, so new versions only go at the end.
 * {@link DataStructureHistory} holds the changes that move data off each version.
 */
public enum DataVersion {
    VERSION_0,
    VERSION_1;

    /**
     * LATEST is always the last constant, so adding a version at the end moves it.
     */
    public static final DataVersion LATEST = values()[values().length - 1];
    private static final String GLOBALS_KEY = "data-version";
    private static DataVersion currentVersion = LATEST;

    /**
     * The version of the data that is stored now.
     */
    public static DataVersion getCurrentVersion() {
        return currentVersion;
    }

    /**
     * Reads the version of the stored data from globals.yml. Data with no version recorded is new data, of the
     * latest version, which is recorded then.
     */
    public static void load() {
        // The stored number indexes values(). A number past the last constant throws
        // ArrayIndexOutOfBoundsException.
        if (KingdomsGlobalsCenter.get().isSet(GLOBALS_KEY)) currentVersion = values()[KingdomsGlobalsCenter.get().getInt(GLOBALS_KEY)];
        else setCurrentVersion(LATEST, true);
    }

    /**
     * Records the version in globals.yml at once, whatever {@code save} says: the stored data has that layout
     * from now on, so a migration that ended with it doesn't run again at the next start.
     */
    public static void setCurrentVersion(DataVersion version, boolean save) {
        currentVersion = version;
        // The ordinal is what is stored, which is why constants may only be added at the end.
        KingdomsGlobalsCenter.get().set(GLOBALS_KEY, version.ordinal());
        KingdomsGlobalsCenter.queryUpdate();
    }

    public DataVersion next() {
        // A migration loop has to stop at isLatest(), or this throws.
        if (isLatest()) throw new IllegalStateException("No version after the latest one " + this);
        return values()[ordinal() + 1];
    }

    public boolean isLatest() {
        return this == LATEST;
    }
}

package org.renvaro.main;

import java.nio.file.Path;

import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.adapters.YamlContainer;

/**
 * globals.yml in the data folder: values the plug-in keeps for itself between starts (ignored tips,
 * a backup to restore at the next start, a mark of corrupted data).
 */
public final class KingdomsGlobalsCenter {
    private static YamlContainer adapter;

    private KingdomsGlobalsCenter() {}

    /**
     * (Re)loads globals.yml from the data folder.
     */
    public static void load(Path dataFolder) {
        YamlContainer globals = new YamlContainer(dataFolder.resolve("globals.yml"), null);
        globals.load();
        // Assigned only after load() returns, so callers keep seeing the previous file until the
        // new one has been read.
        adapter = globals;
    }

    /**
     * Before load() has run, adapter is still null and this throws a NullPointerException.
     */
    public static ConfigSection get() {
        return adapter.getConfig();
    }

    public static YamlContainer adapter() {
        return adapter;
    }

    /**
     * Saves the changed values.
     */
    public static void queryUpdate() {
        adapter.saveConfig();
    }
}

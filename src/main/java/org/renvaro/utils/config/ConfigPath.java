package org.renvaro.utils.config;

import java.util.Arrays;

/**
 * A path of keys into a config, such as {@code elements.claimed}.
 */
public final class ConfigPath {
    private final String[] keys;

    private ConfigPath(String[] keys) {
        this.keys = keys;
    }

    /**
     * Builds a path from its dotted form.
     */
    public static ConfigPath buildRaw(String path) {
        // Dots are escaped because split takes a regex. Trailing empty parts are dropped: "a.b."
        // gives [a, b], while "a..b" gives [a, "", b].
        return new ConfigPath(path.split("\\."));
    }

    public String[] getKeys() {
        // A copy, so callers cannot change the path.
        return keys.clone();
    }

    @Override
    public String toString() {
        return String.join(".", Arrays.asList(keys));
    }
}

package org.renvaro.main;

/**
 * Where the plugin stands in the server's lifecycle: loaded by the server, enabled, and disabled again.
 */
public enum PluginState {
    /**
     * Listed in the order the plugin goes through them.
     */
    LOADED, ENABLED, DISABLED
}

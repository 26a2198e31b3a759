package org.renvaro.server.core;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;

/**
 * The game server the plugin runs in.
 */
public final class Server {
    /**
     * Holds no state; every call goes straight to Bukkit.
     */
    private static final Server INSTANCE = new Server();

    private Server() {}

    public static Server get() {
        return INSTANCE;
    }

    /** Sends events to the listeners of every plugin. */
    public PluginManager getEventHandler() {
        return Bukkit.getPluginManager();
    }

    public boolean isMainThread() {
        return Bukkit.isPrimaryThread();
    }
}

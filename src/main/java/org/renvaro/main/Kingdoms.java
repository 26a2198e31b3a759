package org.renvaro.main;

import org.bukkit.plugin.java.JavaPlugin;
import org.renvaro.config.KingdomsConfig;

/**
 * The plugin's main class, named in plugin.yml: the server creates it, loads it and enables it.
 * Each part of the plugin is created and joined in {@link #onEnable()}.
 */
public final class Kingdoms extends JavaPlugin {
    private static Kingdoms instance;
    private PluginState state;

    public Kingdoms() {
        instance = this;
    }

    public static Kingdoms get() {
        return instance;
    }

    public PluginState getState() {
        return state;
    }

    public boolean isDisabled() {
        return state == PluginState.DISABLED;
    }

    @Override
    public void onLoad() {
        state = PluginState.LOADED;
    }

    @Override
    public void onEnable() {
        KingdomsConfig.load(getDataFolder().toPath());
        KingdomsGlobalsCenter.load(getDataFolder().toPath());
        state = PluginState.ENABLED;
        KLogger.info("Kingdoms v" + getDescription().getVersion() + " has been enabled.");
    }

    @Override
    public void onDisable() {
        state = PluginState.DISABLED;
        KLogger.info("Kingdoms has been disabled.");
    }
}

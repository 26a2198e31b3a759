/*
 * Contract for add-on plugins: its default methods tie an add-on to the core by adding it to or
 * removing it from AddonRegistry, triggering a full data save on disable, and checking the core's
 * lifecycle state.
 */
package org.renvaro.addons;

import java.io.File;

import org.bukkit.plugin.Plugin;
import org.renvaro.main.Kingdoms;
import org.renvaro.main.PluginState;

public interface Addon extends Plugin {
    void reloadAddon();

    /** Hook called before the addons gets uninstalled. */
    default void uninstall() {
    }

    String getAddonName();

    File getFile();

    default void signalDisable() {
        Kingdoms.get().getDataCenter().signalFullSave();
    }

    default void disableAddon() {
        AddonRegistry.unregister(this);
    }

    default boolean isKingdomsLoaded() {
        try {
            // The class lookup confirms the core class can be resolved before Kingdoms.get() is
            // called; if it cannot, the trace is printed and false is returned.
            Class.forName("org.renvaro.main.Kingdoms");
            if (Kingdoms.get().getState() == PluginState.LOADED)
                return true;
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    default boolean isKingdomsEnabled() {
        if (Kingdoms.get().getState() == PluginState.ENABLED)
            return true;
        return false;
    }

    default void registerAddon() {
        AddonRegistry.register(this);
    }
}

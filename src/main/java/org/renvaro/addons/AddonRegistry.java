/*
 * Holds the static name-to-addon map that tracks active add-ons. register refuses a name already
 * present and also registers the add-on with the Bukkit services manager under its own class,
 * while unregister throws if the name is absent. uninstall runs the add-on's hook, disables the
 * plugin, drops it from the map and, one second later on an async task, deletes its jar.
 * registerForgottenAddons rescans loaded plugins for enabled Addon instances.
 */
package org.renvaro.addons;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.main.verifier.JarVerifierDecoder;

public final class AddonRegistry {
    /**
     * Keyed by getAddonName(), while the error messages print getName(), the plugin name.
     */
    private static final Map<String, Addon> addons = new HashMap<>(5);

    public static Addon getAddon(String addonName) {
        return addons.get(addonName);
    }

    public static void unregister(Addon addon) {
        Objects.requireNonNull(addon, "Cannot unregister null addon");
        // remove returns null when no add-on has that name, which is treated as never registered.
        if (addons.remove(addon.getAddonName()) == null) {
            throw new IllegalArgumentException("Addon '" + addon.getName() + "' wasn't enabled/registered");
        }
    }

    public static @NotNull @Unmodifiable Map<String, Addon> getAddons() {
        // A read-only view, so it reflects later registrations and removals.
        return Collections.unmodifiableMap(addons);
    }

    public static void uninstall(Addon addon, boolean skipUninstallHook) {
        Objects.requireNonNull(addon, "Cannot uninstall null addon");
        if (!skipUninstallHook) addon.uninstall();
        Bukkit.getPluginManager().disablePlugin(addon);
        // Unlike unregister, a name that is absent here is ignored.
        addons.remove(addon.getAddonName());
        File file = addon.getFile();

        // Deletion runs one second later, off the main thread. A failure to delete the main file
        // is only printed, while a failure on the second file is thrown inside the task.
        Kingdoms.taskScheduler().async().delayed(Duration.ofSeconds(1), () -> {
            KLogger.info("Deleting addon file: " + file.getAbsolutePath());
            try {
                Files.delete(file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // When isPaperRemapped reports the file, the path given by getRealPluginFile is
            // deleted as well.
            if (JarVerifierDecoder.isPaperRemapped(file)) {
                Path realAddonFile = JarVerifierDecoder.getRealPluginFile(file).toPath();
                KLogger.info("Deleting the real addon file: " + realAddonFile.toAbsolutePath());
                try {
                    Files.delete(realAddonFile);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static void register(Addon addon) {
        registerAddonInternal(addon, false);
    }

    private static void registerAddonInternal(Addon addon, boolean ignoreDuplicate) {
        Objects.requireNonNull(addon, "Addon instance cannot be null");

        if (addons.containsKey(addon.getAddonName())) {
            if (ignoreDuplicate) return;
            throw new IllegalArgumentException("An addon with that name already exists: " + addon.getName());
        }

        addons.put(addon.getAddonName(), addon);
        // asSubclass gives the Class<? extends Addon> the services call needs, and the core plugin
        // is passed as the owner.
        Bukkit.getServicesManager().register(addon.getClass().asSubclass(Addon.class), addon, Kingdoms.get(), ServicePriority.Normal);
    }

    public static List<Addon> searchForAddonPlugins() {
        return Arrays.stream(Bukkit.getPluginManager().getPlugins())
                .filter(p -> p instanceof Addon)
                .map(p -> (Addon) p)
                .collect(Collectors.toList());
    }

    /**
     * Picks up enabled plugins that implement Addon but never registered (as after the core was
     * reloaded). Names already present are skipped rather than rejected. An add-on not enabled yet
     * registers itself when it is.
     */
    public static void registerForgottenAddons() {
        for (Addon addon : searchForAddonPlugins()) if (addon.isEnabled()) registerAddonInternal(addon, true);
    }
}

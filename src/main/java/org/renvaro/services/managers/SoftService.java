package org.renvaro.services.managers;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.renvaro.main.KLogger;
import org.renvaro.services.Service;
import org.renvaro.services.VaultEconomy;
import org.renvaro.services.mythicmobs.ServiceMythicMobs;
import org.renvaro.services.placeholders.ServiceMVdWPlaceholder;
import org.renvaro.services.placeholders.ServicePlaceholderAPI;

/**
 * The other plug-ins that this one works with when the server has them. A service is available when its
 * plug-in is enabled and the classes it needs can be loaded; its {@link Service} is created on first use.
 */
public enum SoftService {
    /**
     * enableServices goes through these in declaration order, so they are enabled in this order.
     */
    PLACEHOLDERAPI(ServiceBuilder.of("PlaceholderAPI")
            .loadClass("me.clip.placeholderapi.expansion.PlaceholderExpansion")
            .serviceSupplier(ServicePlaceholderAPI::new)),
    MVDWPLACEHOLDERAPI(ServiceBuilder.of("MVdWPlaceholderAPI")
            .loadClass("be.maximvdw.placeholderapi.PlaceholderAPI")
            .serviceSupplier(ServiceMVdWPlaceholder::new)),
    VAULT(ServiceBuilder.of("Vault")
            .loadClass("net.milkbowl.vault.economy.Economy")
            .serviceSupplier(() -> VaultEconomy.INSTANCE)),
    MYTHIC_MOBS(ServiceBuilder.of("MythicMobs")
            .loadClass("io.lumine.mythic.bukkit.events.MythicConditionLoadEvent")
            .serviceSupplier(ServiceMythicMobs::new));

    private final ServiceBuilder builder;
    /**
     * Null until getService() first runs. majorVersionOf compares against this field.
     */
    private Service service;

    SoftService(ServiceBuilder builder) {
        this.builder = builder;
    }

    /** The name of the other plug-in. */
    public String getPluginName() {
        return builder.getName();
    }

    /** The other plug-in, or null when the server doesn't have it. */
    public Plugin getPlugin() {
        return Bukkit.getPluginManager().getPlugin(builder.getName());
    }

    /**
     * Whether the other plug-in is enabled and the classes that the service uses are there. A failing
     * additional check makes it unavailable.
     */
    public boolean isAvailable() {
        Plugin plugin = getPlugin();
        if (plugin == null || !plugin.isEnabled()) return false;
        String[] classes = builder.getLoadClasses();
        if (classes != null) {
            for (String className : classes) {
                try {
                    // Passing false only checks that the class can be found, without running its
                    // static initialisers. LinkageError covers a class that is present but can't
                    // be linked.
                    Class.forName(className, false, SoftService.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError ex) {
                    return false;
                }
            }
        }
        if (builder.getAdditionalCheck() != null) {
            try {
                builder.getAdditionalCheck().run();
            } catch (Throwable ex) {
                // The failure is logged and the service then counts as unavailable.
                KLogger.warn("Service " + getPluginName() + " failed its check: " + ex.getMessage());
                return false;
            }
        }
        return true;
    }

    /** The service, created the first time it's asked for. */
    public synchronized Service getService() {
        // Synchronized, so two threads asking at once share one instance. A missing supplier
        // throws a NullPointerException that names the plug-in.
        if (service == null) service = Objects.requireNonNull(builder.getServiceSupplier(), () -> "No service for " + getPluginName()).get();
        return service;
    }

    /** Runs what the service needs once all plug-ins of the server are enabled. */
    void onServerLoaded() {
        if (builder.getOnServerLoaded() != null) builder.getOnServerLoaded().run();
    }

    /** The major version of the plug-in whose service this is, or 0 when unknown. */
    public static int majorVersionOf(Service service) {
        for (SoftService soft : values()) {
            // Compared by identity with the created service.
            if (soft.service != service) continue;
            Plugin plugin = soft.getPlugin();
            if (plugin == null || plugin.getDescription() == null || plugin.getDescription().getVersion() == null) return 0;
            String version = plugin.getDescription().getVersion();
            // Only the leading digits count: "1.20.4" gives 1 and "12-SNAPSHOT" gives 12. "v2"
            // gives 0, because the version must start with a digit.
            int end = 0;
            while (end < version.length() && Character.isDigit(version.charAt(end))) end++;
            return end == 0 ? 0 : Integer.parseInt(version.substring(0, end));
        }
        return 0;
    }
}

package org.renvaro.server.platform;

/**
 * The kinds of server the plugin can run on, each known by a class that only it has.
 */
public enum Platform {
    BUKKIT("org.bukkit.Bukkit"),
    SPIGOT("org.spigotmc.SpigotConfig"),
    PAPER("io.papermc.paper.configuration.Configuration"),
    FOLIA("io.papermc.paper.threadedregions.RegionizedServer");

    private final boolean available;

    Platform(String className) {
        // Checked once for every kind, when the enum loads.
        this.available = classExists(className);
    }

    private static boolean classExists(String className) {
        try {
            // Passing false only tests that the class exists; its static code does not run.
            Class.forName(className, false, Platform.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Whether the server the plugin runs in is of this kind. */
    public boolean isAvailable() {
        return available;
    }
}

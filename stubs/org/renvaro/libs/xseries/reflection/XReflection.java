// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): the running server's version, with
// only the members that the plug-in calls.
package org.renvaro.libs.xseries.reflection;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

public final class XReflection {
    /** The game version in the server's version text, such as "... (MC: 1.21.4)". */
    private static final Pattern GAME_VERSION = Pattern.compile("\\(MC: 1\\.(\\d+)");

    private XReflection() {}

    /** Whether the server's game version is 1.{@code minorNumber} or later. */
    public static boolean supports(int minorNumber) {
        Matcher matcher = GAME_VERSION.matcher(Bukkit.getVersion());
        if (!matcher.find()) throw new IllegalStateException("No game version in the server version: " + Bukkit.getVersion());
        return Integer.parseInt(matcher.group(1)) >= minorNumber;
    }

    /** The server's game version 1.minor.patch as {minor, patch} (patch 0 when the version has none). */
    private static int[] gameVersion() {
        Matcher matcher = Pattern.compile("\\(MC: 1\\.(\\d+)(?:\\.(\\d+))?").matcher(Bukkit.getVersion());
        if (!matcher.find()) throw new IllegalStateException("No game version in the server version: " + Bukkit.getVersion());
        return new int[]{Integer.parseInt(matcher.group(1)), matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2))};
    }

    /** Whether the server's game version is {@code major.minor.patch} or later (the major version is 1). */
    public static boolean supports(int major, int minor, int patch) {
        if (major != 1) return major < 1;
        int[] version = gameVersion();
        return version[0] != minor ? version[0] > minor : version[1] >= patch;
    }

    /** A handle on a class of the server's internals, named by the calls that follow. */
    public static org.renvaro.libs.xseries.reflection.minecraft.MinecraftClassHandle ofMinecraft() {
        return new org.renvaro.libs.xseries.reflection.minecraft.MinecraftClassHandle();
    }

    public static org.renvaro.libs.xseries.reflection.jvm.StaticClassHandle of(Class<?> type) {
        return new org.renvaro.libs.xseries.reflection.jvm.StaticClassHandle(type);
    }

    /** The value when the server is 1.{@code minor} or later; chain more versions, then call orElse. */
    public static <T> VersionHandle<T> v(int minor, T value) {
        return new VersionHandle<T>().v(minor, value);
    }

    public static <T> VersionHandle<T> v(int minor, int patch, T value) {
        return new VersionHandle<T>().v(minor, patch, value);
    }

    /**
     * A class of the game's internals by its legacy name, in {@code net.minecraft.server} or its versioned package
     * (named like CraftBukkit's, e.g. v1_16_R3); null when it does not exist on this server.
     */
    public static Class<?> getNMSClass(String name) {
        String serverPackage = Bukkit.getServer().getClass().getPackage().getName();
        String version = serverPackage.substring(serverPackage.lastIndexOf('.') + 1);
        String[] candidates = version.startsWith("v1_")
                ? new String[]{"net.minecraft.server." + version + '.' + name, "net.minecraft.server." + name}
                : new String[]{"net.minecraft.server." + name};
        for (String candidate : candidates) {
            try {
                return Class.forName(candidate, false, XReflection.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // The next candidate.
            }
        }
        return null;
    }
}

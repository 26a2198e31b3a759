package org.renvaro.services.mythicmobs.conditions;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The conditions that this plug-in adds to MythicMobs, by name (case-insensitive).
 */
public final class MythicMobConditionRegistry {
    /**
     * ConcurrentHashMap rejects null, so a null checker can't be registered.
     */
    private static final Map<String, SimpleRelationalChecker> CONDITIONS = new ConcurrentHashMap<>();

    private MythicMobConditionRegistry() {
    }

    public static void register(String name, SimpleRelationalChecker checker) {
        // Locale.ENGLISH keeps lower-casing the same whatever the server's default locale is. A
        // name registered again replaces the earlier checker.
        CONDITIONS.put(name.toLowerCase(Locale.ENGLISH), checker);
    }

    /** The condition of that name, or null. */
    public static SimpleRelationalChecker get(String name) {
        return CONDITIONS.get(name.toLowerCase(Locale.ENGLISH));
    }
}

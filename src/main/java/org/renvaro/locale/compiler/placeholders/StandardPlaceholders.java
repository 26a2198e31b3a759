package org.renvaro.locale.compiler.placeholders;

import java.util.Locale;

import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;

/**
 * The {@code kingdoms_…} placeholders, which answer about the context's targets (the player, their kingdom,
 * nation and land, and the "other" kingdom). The placeholder engine registers its {@link Resolver} at the
 * start; until then none is known.
 */
public final class StandardPlaceholders {
    /** What every standard placeholder's name starts with in messages. */
    public static final String PREFIX = "kingdoms_";

    /** Knows the standard placeholders and computes them. */
    public interface Resolver {
        /** Whether a standard placeholder has this identifier (the name after the prefix, up to a {@code :}). */
        boolean isKnown(String identifier);

        /** The value of the placeholder (written without the prefix) about the context's targets, or null. */
        Object resolve(String placeholder, PlaceholderContextBuilder context);
    }

    /**
     * volatile, so a resolver registered on one thread is seen by lookups on other threads. It is
     * null until register is called.
     */
    private static volatile Resolver resolver;

    private StandardPlaceholders() {
    }

    public static void register(Resolver resolver) {
        StandardPlaceholders.resolver = resolver;
    }

    /** Whether the name (with its prefix) is a standard placeholder's. */
    public static boolean isStandard(String name) {
        // Read once into a local, so the null check and the isKnown call use the same resolver
        // even if register runs concurrently.
        Resolver current = resolver;
        return current != null && hasPrefix(name) && current.isKnown(identifierOf(name.substring(PREFIX.length())));
    }

    /**
     * The value of the standard placeholder of that name (with its prefix), or null when it isn't one or
     * has no value for the context.
     */
    public static Object resolve(String name, PlaceholderContextBuilder context) {
        return isStandard(name) ? resolver.resolve(name.substring(PREFIX.length()), context) : null;
    }

    static boolean hasPrefix(String name) {
        // Ignores case, so "KINGDOMS_lands" has the prefix. A name shorter than the prefix gives
        // false rather than an exception.
        return name.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    /** The identifier of a placeholder written without the prefix: what comes before its function. */
    public static String identifierOf(String placeholder) {
        int function = placeholder.indexOf(':');
        // "Structures:count:style=castle" gives "structures". With no ':' the whole text is
        // lowercased. The English locale avoids locale-specific case rules.
        return (function < 0 ? placeholder : placeholder.substring(0, function)).toLowerCase(Locale.ENGLISH);
    }
}

package org.renvaro.constants.namespace;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A key made of an owner namespace and a name, e.g. {@code kingdoms:SILENCED}. Used to identify registered
 * things (tips, themes, logs, flags, ...) in data and config.
 * <p>
 * Forms: {@link #asNormalizedString()} ({@code kingdoms:SILENCED}) is the stored form read back by
 * {@link #fromString(String)}; {@link #asString()} leaves out the plugin's own namespace ({@code SILENCED});
 * {@link #getConfigOptionName()} is the config/language key ({@code silenced}, {@code generated-chest}).
 */
public final class Namespace {
    /** The plugin's own namespace. */
    public static final String KINGDOMS = "kingdoms";

    /**
     * Neither pattern allows a colon, so fromString can split at the first one. Neither allows a
     * hyphen or empty text, and a namespace can't hold an underscore.
     */
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9]+");
    private static final Pattern KEY = Pattern.compile("[A-Z0-9_]+");

    private final String namespace;
    private final String key;

    public Namespace(String namespace, String key) {
        Objects.requireNonNull(namespace, "Namespace cannot be null");
        Objects.requireNonNull(key, "Namespace key cannot be null");
        if (!NAMESPACE.matcher(namespace).matches())
            throw new IllegalArgumentException("Namespace must be lower-case letters and digits: " + namespace);
        if (!KEY.matcher(key).matches())
            throw new IllegalArgumentException("Namespace key must be upper-case letters, digits and underscores: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public static Namespace kingdoms(String key) {
        return new Namespace(KINGDOMS, key);
    }

    /**
     * Parses {@code namespace:KEY}; a string without a colon is a key of the plugin's own namespace.
     *
     * @throws IllegalArgumentException if either part is malformed.
     */
    public static Namespace fromString(String str) {
        Objects.requireNonNull(str, "Cannot parse null namespace");
        int colon = str.indexOf(':');
        // Without a colon the whole text must be a valid key: "SILENCED" parses, "silenced"
        // throws.
        if (colon == -1) return kingdoms(str);
        // A second colon stays in the key and fails its pattern, as does ":KEY" with its empty
        // namespace.
        return new Namespace(str.substring(0, colon), str.substring(colon + 1));
    }

    /**
     * Reverses {@link #getConfigOptionName()}: {@code generated-chest} gives {@code kingdoms:GENERATED_CHEST}.
     *
     * @throws IllegalArgumentException if the name holds characters a key can't have.
     */
    public static Namespace fromConfigString(String str) {
        // Locale.ENGLISH keeps case mapping the same whatever the system's default locale. The
        // result is always in the plugin's namespace.
        return kingdoms(str.toUpperCase(Locale.ENGLISH).replace('-', '_'));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    public String asNormalizedString() {
        return namespace + ':' + key;
    }

    public String asString() {
        return namespace.equals(KINGDOMS) ? key : asNormalizedString();
    }

    public String getConfigOptionName() {
        // Drops the namespace, so only keys of the plugin's namespace come back through
        // fromConfigString.
        return key.toLowerCase(Locale.ENGLISH).replace('_', '-');
    }

    /** A form that can be used as a plain identifier in data: {@code kingdoms_players}. */
    public String asDataString() {
        // The namespace can't hold an underscore, so the first one ends it: kingdoms:PLAYERS gives
        // kingdoms_players.
        return namespace + '_' + key.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Namespace)) return false;
        Namespace other = (Namespace) obj;
        return namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public String toString() {
        return asNormalizedString();
    }
}

package org.renvaro.locale;

import java.util.Arrays;

/**
 * The path of a message in a language file, one key per level: {@code command-create-success}, or
 * {@code tips, claim-land}.
 */
public final class LanguageEntry {
    private final String[] path;
    private final int hashCode;

    public LanguageEntry(String... path) {
        if (path.length == 0) throw new IllegalArgumentException("Empty language entry path");
        // The array is kept as given and its hash computed once here, so callers must not change
        // it afterwards.
        this.path = path;
        this.hashCode = Arrays.hashCode(path);
    }

    public String[] getPath() {
        // A copy, so callers can't change the path behind the cached hash.
        return path.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LanguageEntry && Arrays.equals(path, ((LanguageEntry) obj).path);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /** The path joined with dots. */
    @Override
    public String toString() {
        return String.join(".", path);
    }
}

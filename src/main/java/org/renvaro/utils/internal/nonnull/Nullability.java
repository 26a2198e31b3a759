package org.renvaro.utils.internal.nonnull;

import java.util.Objects;

/**
 * Null checks.
 */
public final class Nullability {
    private Nullability() {
    }

    /**
     * @return the value itself.
     * @throws NullPointerException with the given message if the value is null.
     */
    public static <T> T assertNotNull(T value, String message) {
        // Returns the same reference, so the check fits inside an assignment or argument.
        return Objects.requireNonNull(value, message);
    }
}

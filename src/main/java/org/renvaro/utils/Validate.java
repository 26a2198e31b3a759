package org.renvaro.utils;

/**
 * Argument checks that throw {@link IllegalArgumentException} with the given message.
 */
public final class Validate {
    private Validate() {}

    public static void isTrue(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    public static void notEmpty(CharSequence text, String message) {
        // Only null and zero length fail; text of only spaces passes.
        if (text == null || text.length() == 0) throw new IllegalArgumentException(message);
    }
}

package org.renvaro.locale.compiler.placeholders;

/**
 * Thrown for a placeholder name that cannot be a placeholder.
 */
public class PlaceholderParseException extends RuntimeException {
    /**
     * Unchecked, so callers of parse need not declare it. parsePlaceholder turns it into null.
     */
    public PlaceholderParseException(String message) {
        super(message);
    }
}

package org.renvaro.utils.internal;

/**
 * Helpers for plain objects.
 */
public final class XObject {
    private XObject() {
    }

    /**
     * @return the first of the given values that is not null, or null if they all are.
     */
    @SafeVarargs
    public static <T> T firstNotNull(T... values) {
        // No arguments gives null. Arguments are checked in order.
        for (T value : values) {
            if (value != null) return value;
        }
        return null;
    }
}

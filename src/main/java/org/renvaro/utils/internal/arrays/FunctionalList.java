package org.renvaro.utils.internal.arrays;

import java.util.ArrayList;

/**
 * An ArrayList that can be filled in one chained expression.
 */
public final class FunctionalList<T> extends ArrayList<T> {
    /**
     * Instances come only from create().
     */
    private FunctionalList() {
    }

    public static <T> FunctionalList<T> create() {
        return new FunctionalList<>();
    }

    /**
     * Adds the element only when the condition holds.
     */
    public FunctionalList<T> addIf(boolean condition, T element) {
        // Null is added too when the condition holds.
        if (condition) add(element);
        return this;
    }
}

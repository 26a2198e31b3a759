package org.renvaro.utils.internal.functional;

import java.util.function.Predicate;

/**
 * Small functional helpers.
 */
public final class Fn {
    /**
     * One instance serves every type, because it never looks at its argument.
     */
    private static final Predicate<?> ALWAYS_TRUE = x -> true;

    private Fn() {
    }

    /**
     * An unchecked cast, for generic types that the compiler cannot relate. A wrong type fails
     * with ClassCastException where the result is used, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        return (T) object;
    }

    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> alwaysTrue() {
        // The unchecked cast holds for any T because the predicate ignores its input.
        return (Predicate<T>) ALWAYS_TRUE;
    }
}

package org.renvaro.utils.internal.arrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Array helpers.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * @return a new array with the elements of {@code first} followed by those of {@code second}.
     */
    public static <T> T[] merge(T[] first, T[] second) {
        // copyOf keeps the component type of first. Merging {"a", "b"} with {"c"} gives {"a", "b",
        // "c"}.
        T[] merged = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /**
     * Flattens strings, string arrays and collections of strings into one array, keeping their
     * order. For example {@code "a", new String[]{"b", "c"}, "d"} gives {@code a, b, c, d}.
     *
     * @throws IllegalArgumentException for any other kind of element.
     */
    public static String[] mergeObjects(Object... objects) {
        // Four spare slots for the extra strings that arrays and collections bring.
        List<String> merged = new ArrayList<>(objects.length + 4);
        // A null argument falls through to the IllegalArgumentException.
        for (Object object : objects) {
            if (object instanceof String) merged.add((String) object);
            else if (object instanceof String[]) merged.addAll(Arrays.asList((String[]) object));
            else if (object instanceof Collection) {
                // Each element is cast, so a non-string element throws ClassCastException. Null
                // elements are kept.
                for (Object element : (Collection<?>) object) merged.add((String) element);
            } else throw new IllegalArgumentException("Cannot merge object of type " + (object == null ? null : object.getClass()) + ": " + object);
        }
        return merged.toArray(new String[0]);
    }

    /**
     * Starts a list that only takes the elements whose condition holds, e.g.
     * {@code when(a, X).when(b, Y).toArray(new T[0])}.
     */
    public static <T> ConditionalList<T> when(boolean condition, T element) {
        // A first call whose condition is false gives an empty list that later calls can still
        // fill.
        return new ConditionalList<T>().when(condition, element);
    }

    public static final class ConditionalList<T> extends ArrayList<T> {
        private ConditionalList() {
            super(4);
        }

        public ConditionalList<T> when(boolean condition, T element) {
            if (condition) add(element);
            return this;
        }
    }
}

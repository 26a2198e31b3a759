package org.renvaro.utils.internal.iterator;

import java.util.Collections;
import java.util.List;

/**
 * List helpers.
 */
public final class ListUtils {
    private ListUtils() {
    }

    /**
     * Swaps the element with the one before it. Nothing changes if it is already first or is not
     * in the list.
     */
    public static <T> void moveOneElementCloserToStart(List<T> list, T element) {
        // indexOf compares with equals and takes the first match, so only the first of equal
        // elements moves.
        int index = list.indexOf(element);
        if (index > 0) Collections.swap(list, index, index - 1);
    }

    /**
     * Swaps the element with the one after it. Nothing changes if it is already last or is not in
     * the list.
     */
    public static <T> void moveOneElementCloserToEnd(List<T> list, T element) {
        int index = list.indexOf(element);
        // The -1 check is needed because -1 is also below size() - 1.
        if (index != -1 && index < list.size() - 1) Collections.swap(list, index, index + 1);
    }
}

package org.renvaro.utils.internal.sorting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a copy of a collection, leaving the original untouched.
 */
public final class SortingProcessor<T> {
    private final List<T> elements;

    private SortingProcessor(List<T> elements) {
        this.elements = elements;
    }

    public static <T> SortingProcessor<T> copy(Collection<T> elements) {
        // The copy is made here, so later changes to the source do not affect the result and
        // sorting never touches the source.
        return new SortingProcessor<>(new ArrayList<>(elements));
    }

    /**
     * Sorts the copy with the comparator. Equal elements keep their order.
     */
    public SortingProcessor<T> process(Comparator<? super T> comparator) {
        // List.sort is stable. A null comparator sorts by natural order.
        elements.sort(comparator);
        return this;
    }

    public List<T> getProcessed() {
        // The internal list itself, so calling process again reorders it too.
        return elements;
    }
}

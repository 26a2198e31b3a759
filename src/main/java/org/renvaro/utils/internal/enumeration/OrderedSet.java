package org.renvaro.utils.internal.enumeration;

import java.util.LinkedHashSet;

/**
 * A set that iterates in the order its elements were first added.
 */
public final class OrderedSet<E> extends LinkedHashSet<E> {
    public OrderedSet(int initialCapacity) {
        // Re-adding an element keeps its first position. The capacity only sizes the initial
        // table.
        super(initialCapacity);
    }
}

/*
 * Keeps a set of one enum's constants as one boolean flag per ordinal, with size counting the set
 * flags. Membership checks compare against the universe array, so objects outside that enum are
 * never found. The iterator walks the flags in ordinal order and skips cleared ones.
 */
package org.renvaro.utils.internal.enumeration;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A set of enum constants stored as one flag per ordinal. Unlike EnumSet it takes the constants
 * as an array, so callers can pass a cached {@code values()} array. It iterates in ordinal order.
 */
public final class QuickEnumSet<E extends Enum<E>> extends AbstractSet<E> {
    private final E[] universe;
    private final boolean[] present;
    private int size;

    /**
     * @param universe all the constants of the enum, as given by {@code values()}.
     */
    public QuickEnumSet(E[] universe) {
        this.universe = universe;
        this.present = new boolean[universe.length];
    }

    /**
     * True only for the exact constant stored at its ordinal, so an object of another enum never
     * matches.
     */
    private boolean isMember(Object o) {
        if (!(o instanceof Enum)) return false;
        int ordinal = ((Enum<?>) o).ordinal();
        return ordinal < universe.length && universe[ordinal] == o;
    }

    @Override
    public boolean add(E element) {
        int ordinal = element.ordinal();
        if (present[ordinal]) return false;
        present[ordinal] = true;
        size++;
        return true;
    }

    @SafeVarargs
    public final boolean addAll(E... elements) {
        boolean changed = false;
        // True if at least one element was new; a repeated argument counts once, e.g. addAll(A, A)
        // on an empty set returns true and leaves size at 1.
        for (E element : elements) changed |= add(element);
        return changed;
    }

    @Override
    public boolean contains(Object o) {
        return isMember(o) && present[((Enum<?>) o).ordinal()];
    }

    @Override
    public boolean remove(Object o) {
        // contains runs isMember first, so the cast below only happens for a constant of this
        // enum.
        if (!contains(o)) return false;
        present[((Enum<?>) o).ordinal()] = false;
        size--;
        return true;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(present, false);
        size = 0;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int next = advance(0);
            private int last = -1;

            private int advance(int from) {
                while (from < present.length && !present[from]) from++;
                return from;
            }

            @Override
            public boolean hasNext() {
                return next < present.length;
            }

            @Override
            public E next() {
                if (!hasNext()) throw new NoSuchElementException();
                last = next;
                next = advance(next + 1);
                return universe[last];
            }

            @Override
            public void remove() {
                if (last == -1) throw new IllegalStateException();
                // The flag may already be clear if the element was removed through the set after
                // next returned it; checking it keeps size from dropping twice.
                if (present[last]) {
                    present[last] = false;
                    size--;
                }
                last = -1;
            }
        };
    }
}

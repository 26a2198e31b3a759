/*
 * Maps the constants of one enum to values by storing each value in the array slot at its key's
 * ordinal, checked against the universe array given to the constructor. A slot holds null when the
 * key has no mapping and the NULL marker when the key maps to null, so put, get, containsKey and
 * remove all work through those two states, and size counts the non-null slots. The entry set and
 * its iterator read the same arrays live, and their setValue and remove write back through put and
 * remove, so size stays right whichever way the map changes.
 */
package org.renvaro.utils.internal.enumeration;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map keyed by enum constants, with one slot per ordinal. Unlike EnumMap it takes the constants
 * as an array, so callers can pass a cached {@code values()} array. It iterates in ordinal order
 * and allows null values.
 */
public final class QuickEnumMap<K extends Enum<K>, V> extends AbstractMap<K, V> {
    /**
     * Marks a slot that holds a null value, so it can be told apart from an empty slot.
     */
    private static final Object NULL = new Object();

    /**
     * Slot i of values belongs to universe[i]; both arrays have the same length.
     */
    private final K[] universe;
    private final Object[] values;
    private int size;

    /**
     * @param universe all the constants of the enum, as given by {@code values()}.
     */
    public QuickEnumMap(K[] universe) {
        this.universe = universe;
        this.values = new Object[universe.length];
    }

    /**
     * Returns the slot only if the key is the very constant stored at its ordinal, so a constant
     * of another enum with an ordinal in range, or any non-enum, gives -1 and reads as absent.
     */
    private int indexOf(Object key) {
        if (!(key instanceof Enum)) return -1;
        int ordinal = ((Enum<?>) key).ordinal();
        return ordinal < universe.length && universe[ordinal] == key ? ordinal : -1;
    }

    @SuppressWarnings("unchecked")
    private static <V> V unmask(Object value) {
        return value == NULL ? null : (V) value;
    }

    @Override
    public V put(K key, V value) {
        int ordinal = key.ordinal();
        Object old = values[ordinal];
        // The marker keeps the slot non-null, e.g. on [A, B, C] put(B, null) fills slot 1 and
        // raises size to 1, after which get(B) gives null while containsKey(B) gives true.
        values[ordinal] = value == null ? NULL : value;
        // Only an empty slot means a new key; replacing a mapping, even one to null, leaves size
        // unchanged.
        if (old == null) size++;
        return unmask(old);
    }

    @Override
    public V get(Object key) {
        int index = indexOf(key);
        return index == -1 ? null : unmask(values[index]);
    }

    @Override
    public boolean containsKey(Object key) {
        int index = indexOf(key);
        return index != -1 && values[index] != null;
    }

    @Override
    public V remove(Object key) {
        int index = indexOf(key);
        if (index == -1) return null;
        Object old = values[index];
        if (old != null) {
            values[index] = null;
            size--;
        }
        return unmask(old);
    }

    @Override
    public void clear() {
        Arrays.fill(values, null);
        size = 0;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                return new Iterator<Entry<K, V>>() {
                    // next holds the index of the next filled slot, or values.length when none is
                    // left; last is the slot returned by the latest call to next, or -1.
                    private int next = advance(0);
                    private int last = -1;

                    private int advance(int from) {
                        while (from < values.length && values[from] == null) from++;
                        return from;
                    }

                    @Override
                    public boolean hasNext() {
                        return next < values.length;
                    }

                    @Override
                    public Entry<K, V> next() {
                        if (!hasNext()) throw new NoSuchElementException();
                        last = next;
                        next = advance(next + 1);
                        final int index = last;
                        return new SimpleEntry<K, V>(universe[index], unmask(values[index])) {
                            @Override
                            public V setValue(V value) {
                                super.setValue(value);
                                // Writes through to the map and returns the map's previous value
                                // for that key.
                                return put(universe[index], value);
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        if (last == -1) throw new IllegalStateException();
                        QuickEnumMap.this.remove(universe[last]);
                        // Reset so that a second remove without another call to next throws.
                        last = -1;
                    }
                };
            }

            @Override
            public int size() {
                return size;
            }
        };
    }
}

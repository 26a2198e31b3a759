package org.renvaro.utils.internal.integer;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

/**
 * A hash set of primitive ints (such as entity IDs), without boxing.
 */
public final class IntHashSet {
    /**
     * Ints are stored unboxed. add and remove report whether the set changed, as java.util.Set
     * does.
     */
    private final IntOpenHashSet set = new IntOpenHashSet();

    /**
     * @return true if the number was not in the set yet.
     */
    public boolean add(int value) {
        return set.add(value);
    }

    public boolean contains(int value) {
        return set.contains(value);
    }

    /**
     * @return true if the number was in the set.
     */
    public boolean remove(int value) {
        return set.remove(value);
    }
}

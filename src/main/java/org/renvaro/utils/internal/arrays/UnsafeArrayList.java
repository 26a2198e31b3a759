package org.renvaro.utils.internal.arrays;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;
import java.util.RandomAccess;

/**
 * A list over a given array, for callers that know roughly how many elements they will add. It
 * grows like an ArrayList when the array is full. It keeps no modification count, so changing it
 * while iterating is not detected.
 */
public final class UnsafeArrayList<E> extends AbstractList<E> implements RandomAccess {
    private E[] elements;
    private int size;

    private UnsafeArrayList(E[] elements) {
        // The array is not copied, and its old contents are overwritten as elements are added.
        this.elements = elements;
    }

    /**
     * An empty list that stores its elements in the given array, which it owns from now on. The
     * array's length is the initial capacity.
     */
    public static <E> UnsafeArrayList<E> withSize(E[] array) {
        return new UnsafeArrayList<>(array);
    }

    @Override
    public boolean add(E element) {
        // Doubles when full, with at least 4 so a zero-length array can grow. The capacity goes 0,
        // 4, 8, 16.
        if (size == elements.length) elements = Arrays.copyOf(elements, Math.max(4, size * 2));
        elements[size++] = element;
        return true;
    }

    @Override
    public E get(int index) {
        Objects.checkIndex(index, size);
        return elements[index];
    }

    @Override
    public E set(int index, E element) {
        Objects.checkIndex(index, size);
        E old = elements[index];
        elements[index] = element;
        return old;
    }

    @Override
    public E remove(int index) {
        Objects.checkIndex(index, size);
        E old = elements[index];
        System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        // The freed last slot is cleared so the array doesn't keep the element alive.
        elements[--size] = null;
        return old;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void clear() {
        // Only the used slots are cleared. The capacity is kept for reuse.
        Arrays.fill(elements, 0, size, null);
        size = 0;
    }
}

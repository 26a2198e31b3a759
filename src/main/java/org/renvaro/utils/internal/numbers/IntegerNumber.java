/*
 * Wraps one long as an AnyNumber, keeping the exact whole value that a double could lose.
 */
package org.renvaro.utils.internal.numbers;

/**
 * A whole number within the range of a long.
 */
public final class IntegerNumber extends AnyNumber {
    private final long value;

    IntegerNumber(long value) {
        this.value = value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        // Widens to double, which is exact only up to 2^53 in magnitude.
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        // Only another IntegerNumber can be equal, so IntegerNumber 2 and FloatingPointNumber 2.0
        // differ here though compareTo gives 0.
        return obj instanceof IntegerNumber && ((IntegerNumber) obj).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}

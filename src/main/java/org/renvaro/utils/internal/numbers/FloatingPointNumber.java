/*
 * Wraps one double as an AnyNumber, keeping NaN and infinities as they are and offering checks for
 * both.
 */
package org.renvaro.utils.internal.numbers;

/**
 * A double value, which may also be infinite or NaN.
 */
public final class FloatingPointNumber extends AnyNumber {
    private final double value;

    FloatingPointNumber(double value) {
        this.value = value;
    }

    public boolean isInfinite() {
        return Double.isInfinite(value);
    }

    public boolean isNaN() {
        return Double.isNaN(value);
    }

    @Override
    public long longValue() {
        // Truncates toward zero like the Java cast: 2.9 gives 2, -2.9 gives -2, NaN gives 0.
        return (long) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, matching
        // Double.hashCode; an IntegerNumber of the same value is never equal.
        return obj instanceof FloatingPointNumber && Double.compare(((FloatingPointNumber) obj).value, value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }
}

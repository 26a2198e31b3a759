package org.renvaro.utils.internal.numbers;

/**
 * A number that remembers whether it is a whole number ({@link IntegerNumber}) or a floating-point
 * one ({@link FloatingPointNumber}), so whole numbers keep their exact long value.
 */
public abstract class AnyNumber extends Number implements Comparable<AnyNumber> {
    AnyNumber() {
    }

    /**
     * Bytes, shorts, ints and longs give an {@link IntegerNumber}; floats, doubles and any other
     * kind of number give a {@link FloatingPointNumber} of their double value.
     */
    public static AnyNumber of(Number number) {
        // An AnyNumber is returned as it is, not wrapped again.
        if (number instanceof AnyNumber) return (AnyNumber) number;
        // BigInteger, BigDecimal and other Number types take the double path and may be rounded.
        if (number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return new IntegerNumber(number.longValue());
        }
        return new FloatingPointNumber(number.doubleValue());
    }

    /**
     * Two whole numbers are compared exactly, anything else by double value.
     */
    @Override
    public int compareTo(AnyNumber other) {
        // Mixed comparisons go through double, so 9007199254740993 against 9007199254740992.0
        // gives 0. Double.compare puts NaN above infinity.
        if (this instanceof IntegerNumber && other instanceof IntegerNumber) return Long.compare(longValue(), other.longValue());
        return Double.compare(doubleValue(), other.doubleValue());
    }

    @Override
    public int intValue() {
        // Narrowing keeps the low 32 bits: 4294967297 gives 1.
        return (int) longValue();
    }

    @Override
    public float floatValue() {
        return (float) doubleValue();
    }
}

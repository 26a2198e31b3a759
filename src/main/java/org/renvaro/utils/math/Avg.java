package org.renvaro.utils.math;

/**
 * A running average kept as the sum of its samples and their count, so more samples can be
 * merged in later without losing weight.
 */
public final class Avg {
    private final double sum;
    private final long count;

    public Avg(double sum, long count) {
        this.sum = sum;
        this.count = count;
    }

    public double getSum() {
        return sum;
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        // With no samples this prints "0" rather than the NaN of 0.0 / 0. For example, sum 7 over
        // count 2 prints 3.5.
        return count == 0 ? "0" : String.valueOf(sum / count);
    }
}

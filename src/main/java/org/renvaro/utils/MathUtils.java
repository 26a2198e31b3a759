package org.renvaro.utils;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Small number helpers for chances, pages and rounding.
 */
public final class MathUtils {
    private MathUtils() {}

    /**
     * Rounds half up to the given number of digits after the point: {@code roundToDigits(2.345, 2)} is 2.35.
     */
    public static double roundToDigits(double value, int digits) {
        return java.math.BigDecimal.valueOf(value).setScale(digits, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * How many pages the items take with {@code perPage} items on each: 23 items, 9 per page give 3 pages.
     */
    public static int getPageNumbers(int items, int perPage) {
        if (perPage <= 0) throw new IllegalArgumentException("Items per page must be positive: " + perPage);
        return (items + perPage - 1) / perPage;
    }

    /**
     * A random roll that succeeds with the given chance in percent: 0 never, 100 or more always.
     */
    public static boolean hasChance(double percent) {
        return percent > 0 && (percent >= 100 || ThreadLocalRandom.current().nextDouble(100) < percent);
    }

    /**
     * A random whole number from min to max, both included.
     */
    public static int randInt(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}

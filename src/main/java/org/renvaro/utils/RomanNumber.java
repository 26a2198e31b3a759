package org.renvaro.utils;

/**
 * Roman numerals, e.g. for item levels.
 */
public final class RomanNumber {
    /**
     * Values and symbols pair by index, largest first. The subtractive pairs (900, 400, 90, ...)
     * keep the greedy loop from writing four of one symbol.
     */
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    private RomanNumber() {}

    /**
     * The number in Roman numerals: 4 is IV, 1994 is MCMXCIV. Roman numerals have no zero or negatives, so
     * those are written as plain digits.
     */
    public static String toRoman(int number) {
        if (number <= 0) return Integer.toString(number);
        StringBuilder roman = new StringBuilder();
        // E.g. 1994: M (994 left), CM (94), XC (4), IV.
        for (int i = 0; i < VALUES.length; i++) {
            while (number >= VALUES[i]) {
                number -= VALUES[i];
                roman.append(SYMBOLS[i]);
            }
        }
        return roman.toString();
    }
}

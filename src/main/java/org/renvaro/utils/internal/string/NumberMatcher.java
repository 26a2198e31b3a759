package org.renvaro.utils.internal.string;

import org.renvaro.utils.internal.numbers.AnyNumber;
import org.renvaro.utils.internal.numbers.NumberProcessor;

/**
 * Checks a number against a range written in config. The forms are:
 * <ul>
 *     <li>{@code 5}: exactly 5</li>
 *     <li>{@code 2-6}: from 2 to 6, both included</li>
 *     <li>{@code >5}, {@code >=5}, {@code <5}, {@code <=5}: above, at least, below, at most 5</li>
 * </ul>
 */
public final class NumberMatcher {
    /**
     * A null bound means no limit on that side. An exact number sets both bounds to it, inclusive.
     */
    private final AnyNumber min, max;
    private final boolean minInclusive, maxInclusive;

    private NumberMatcher(AnyNumber min, boolean minInclusive, AnyNumber max, boolean maxInclusive) {
        this.min = min;
        this.minInclusive = minInclusive;
        this.max = max;
        this.maxInclusive = maxInclusive;
    }

    /**
     * @throws IllegalArgumentException if the text is not one of the forms above.
     */
    public static NumberMatcher parse(String text) {
        String str = text.trim();
        // The two-character operators are tested first, since >=5 also starts with >.
        if (str.startsWith(">=")) return new NumberMatcher(number(text, str.substring(2)), true, null, false);
        if (str.startsWith("<=")) return new NumberMatcher(null, false, number(text, str.substring(2)), true);
        // NumberProcessor trims its text, so a space after the operator, as in > 5, is allowed.
        if (str.startsWith(">")) return new NumberMatcher(number(text, str.substring(1)), false, null, false);
        if (str.startsWith("<")) return new NumberMatcher(null, false, number(text, str.substring(1)), false);

        // The dash of a range is searched after the first character, so "-3" stays a number.
        int dash = str.indexOf('-', 1);
        if (dash != -1) {
            // The first dash after the start splits, so -5--2 gives -5 and -2.
            AnyNumber min = number(text, str.substring(0, dash));
            AnyNumber max = number(text, str.substring(dash + 1));
            // Reversed ranges are rejected. Equal ends such as 3-3 match exactly 3.
            if (min.compareTo(max) > 0) throw new IllegalArgumentException("Range start is greater than its end: " + text);
            return new NumberMatcher(min, true, max, true);
        }

        AnyNumber exact = number(text, str);
        return new NumberMatcher(exact, true, exact, true);
    }

    private static AnyNumber number(String whole, String part) {
        NumberProcessor processor = new NumberProcessor(part, false, false);
        processor.process();
        // The failures appear by their enum names, e.g. [NOT_A_NUMBER].
        if (!processor.isSuccessful()) throw new IllegalArgumentException("Invalid number range '" + whole + "': " + processor.getFailedConstraints());
        return processor.getNumber();
    }

    /**
     * Follows AnyNumber.compareTo, so 5.0 matches the range 5 because mixed comparisons use double
     * values.
     */
    public boolean matches(AnyNumber number) {
        if (min != null) {
            int cmp = number.compareTo(min);
            if (cmp < 0 || (cmp == 0 && !minInclusive)) return false;
        }
        if (max != null) {
            int cmp = number.compareTo(max);
            if (cmp > 0 || (cmp == 0 && !maxInclusive)) return false;
        }
        return true;
    }
}

package org.renvaro.utils.internal.numbers;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Parses a number typed by a user and checks it against the constraints given to the
 * constructor. Nothing is parsed before {@link #process()} is called.
 */
public final class NumberProcessor {
    /**
     * The ways a number can fail, most important first.
     */
    public enum Failure {
        /**
         * The text is not a number at all.
         */
        NOT_A_NUMBER,
        /**
         * Too large for a long (whole numbers) or a double.
         */
        OUT_OF_BOUNDS,
        /**
         * Negative while only positive numbers (or zero) are allowed.
         */
        POSITIVE,
        /**
         * Has a fraction while only whole numbers are allowed.
         */
        INTEGER_ONLY
    }

    private final String string;
    private final boolean integerOnly, positiveOnly;
    /**
     * EnumSet iterates in declaration order, which getMostImportantFailure relies on.
     */
    private final Set<Failure> failures = EnumSet.noneOf(Failure.class);
    private AnyNumber number;

    public NumberProcessor(String string, boolean integerOnly, boolean positiveOnly) {
        this.string = string;
        this.integerOnly = integerOnly;
        this.positiveOnly = positiveOnly;
    }

    public void process() {
        // Resetting first lets process() run again without keeping the previous failures or
        // number.
        failures.clear();
        number = null;

        BigDecimal decimal;
        try {
            // BigDecimal accepts forms such as +5, .5 and 1e3 and keeps the exact value, so the
            // checks below see no rounding.
            decimal = new BigDecimal(string.trim());
        } catch (NumberFormatException ex) {
            failures.add(Failure.NOT_A_NUMBER);
            return;
        }

        // Failures add up: -1.5 with both constraints gives POSITIVE and INTEGER_ONLY. The number
        // is still set when only a constraint fails.
        if (positiveOnly && decimal.signum() < 0) failures.add(Failure.POSITIVE);
        // Zero counts as whole directly. Otherwise 1.50 strips to 1.5 (scale 1, not whole) and
        // 1.2E+3 keeps scale -2 (whole).
        boolean whole = decimal.signum() == 0 || decimal.stripTrailingZeros().scale() <= 0;
        if (integerOnly && !whole) failures.add(Failure.INTEGER_ONLY);

        // A whole value too large for a long falls through to the double path unless only integers
        // are allowed, so 1e20 becomes 1.0E20.
        if (whole) {
            try {
                number = AnyNumber.of(decimal.longValueExact());
                return;
            } catch (ArithmeticException ex) {
                if (integerOnly) {
                    failures.add(Failure.OUT_OF_BOUNDS);
                    return;
                }
            }
        }

        double value = decimal.doubleValue();
        // Values past the double range become infinity and fail. Very small ones round to 0.0
        // without a failure.
        if (Double.isInfinite(value)) failures.add(Failure.OUT_OF_BOUNDS);
        else number = AnyNumber.of(value);
    }

    public boolean isSuccessful() {
        return failures.isEmpty();
    }

    /**
     * The parsed number, or null if the text was not a number or did not fit.
     */
    public AnyNumber getNumber() {
        return number;
    }

    public String getString() {
        return string;
    }

    /**
     * @return the first failure in the order of {@link Failure}, or null if none.
     */
    public Failure getMostImportantFailure() {
        return failures.isEmpty() ? null : failures.iterator().next();
    }

    public Set<Failure> getFailedConstraints() {
        return Collections.unmodifiableSet(failures);
    }
}

package org.renvaro.utils;

import java.util.concurrent.ThreadLocalRandom;

import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.compilers.expressions.MathExpression;

/**
 * Small number helpers for chances, pages and rounding.
 */
public final class MathUtils {
    private MathUtils() {}

    /**
     * Rounds half up to the given number of digits after the point: {@code roundToDigits(2.345, 2)} is 2.35.
     */
    public static double roundToDigits(double value, int digits) {
        // BigDecimal.valueOf works from the double's shortest decimal text, so 2.345 rounds to
        // 2.35. new BigDecimal(2.345) would give 2.34. Negative digits round to tens, hundreds and
        // so on.
        return java.math.BigDecimal.valueOf(value).setScale(digits, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * How many pages the items take with {@code perPage} items on each: 23 items, 9 per page give 3 pages.
     */
    public static int getPageNumbers(int items, int perPage) {
        if (perPage <= 0) throw new IllegalArgumentException("Items per page must be positive: " + perPage);
        // Ceiling division: (23 + 8) / 9 = 3. Zero items give zero pages.
        return (items + perPage - 1) / perPage;
    }

    /**
     * A random roll that succeeds with the given chance in percent: 0 never, 100 or more always.
     */
    public static boolean hasChance(double percent) {
        // nextDouble(100) stays below 100, so 50 succeeds about half the time. NaN never succeeds.
        return percent > 0 && (percent >= 100 || ThreadLocalRandom.current().nextDouble(100) < percent);
    }

    /**
     * A random whole number from min to max, both included.
     */
    public static int randInt(int min, int max) {
        // max + 1 makes max inclusive. A min greater than max throws IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /**
     * Evaluates the formula; each variable is the context's value for the placeholder of that name (a number or
     * a text of a number).
     *
     * @throws MathCompiler.MathEvaluateException if a variable has no number.
     */
    public static double eval(MathExpression expression, PlaceholderContextProvider context) {
        return expression.eval(variable -> {
            Object value = context.processPlaceholder(variable);
            if (value instanceof Number) return ((Number) value).doubleValue();
            // Booleans count as 1 and 0, so conditions can be used in sums.
            if (value instanceof Boolean) return (Boolean) value ? 1d : 0d;
            if (value != null) {
                try {
                    // Texts such as "12.5" are parsed. Other text falls through to the exception.
                    return Double.parseDouble(value.toString());
                } catch (NumberFormatException ignored) {
                }
            }
            // A placeholder with no value (null) also ends here.
            throw new MathCompiler.MathEvaluateException("No number for variable '" + variable + "' in " + expression);
        });
    }

    /**
     * Evaluates the formula about the target, with the given variables.
     *
     * @param variables the names and values of the variables, one after the other.
     */
    public static double eval(String expression, Object target, Object... variables) {
        // Variables alternate name and value, e.g. "x", 2, "y", 3.
        return eval(MathCompiler.compile(expression), new PlaceholderContextBuilder().withContext(target).raws(variables));
    }
}

package org.renvaro.utils.internal.numbers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formatting and detection.
 */
public final class Numbers {
    /**
     * DecimalFormat is not thread safe, so each thread gets its own. English symbols keep the
     * comma and dot whatever the default locale. Rounding is DecimalFormat's default HALF_EVEN.
     */
    private static final ThreadLocal<DecimalFormat> FANCY = ThreadLocal.withInitial(() ->
            new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)));

    private Numbers() {
    }

    /**
     * Groups thousands and keeps at most two decimals, e.g. 1234567.891 gives "1,234,567.89".
     */
    public static String toFancyNumber(double number) {
        return FANCY.get().format(number);
    }

    public static String toFancyNumber(long number) {
        return FANCY.get().format(number);
    }

    /**
     * Whether the text has a digit of any script, e.g. '7' or the Arabic-Indic '٧'.
     */
    public static boolean containsAnyLangNumber(String text) {
        return text.codePoints().anyMatch(Character::isDigit);
    }
}

package org.renvaro.utils.string;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.renvaro.utils.internal.numbers.Numbers;

/**
 * More string helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * @see Numbers#toFancyNumber(double)
     */
    public static String toFancyNumber(double number) {
        return Numbers.toFancyNumber(number);
    }

    /**
     * The string without any whitespace, e.g. {@code " 0. 5 "} gives {@code "0.5"}.
     */
    public static String deleteWhitespace(String string) {
        StringBuilder builder = new StringBuilder(string.length());
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            // Character.isWhitespace covers tabs and line breaks, but not the non-breaking space.
            if (!Character.isWhitespace(ch)) builder.append(ch);
        }
        return builder.toString();
    }

    /**
     * The enum form of a config name, e.g. {@code max-level} gives {@code MAX_LEVEL}. The reverse
     * of {@link Strings#configOption(String)}.
     */
    public static String configOptionToEnum(String option) {
        // English rules, so the server's locale can't change letters, e.g. the Turkish i.
        return option.toUpperCase(Locale.ENGLISH).replace('-', '_');
    }

    /**
     * Upper case by the English rules, so the result never depends on the server's locale (for
     * example the Turkish dotless i).
     */
    public static String toLatinUpperCase(String string) {
        return string.toUpperCase(Locale.ENGLISH);
    }

    /**
     * @see Strings#buildArguments(String[], String)
     */
    public static String buildArguments(String[] args, String separator) {
        return Strings.buildArguments(args, separator);
    }

    /**
     * The capital letters of the string, in order, e.g. {@code "The Iron Realm"} gives
     * {@code "TIR"}. Empty if it has none.
     */
    public static String findCapitalized(String string) {
        StringBuilder builder = new StringBuilder();
        // Works by code point, so an upper-case letter outside the basic plane is kept whole
        // rather than as half a surrogate pair.
        string.codePoints().filter(Character::isUpperCase).forEach(builder::appendCodePoint);
        return builder.toString();
    }

    /**
     * Every occurrence of {@code remove} taken out of the string.
     */
    public static String remove(String string, String remove) {
        // Matched literally, not as a regex.
        return string.replace(remove, "");
    }

    /**
     * Splits at each separator, keeping empty parts, e.g. {@code "9,,3"} on ',' gives
     * {@code ["9", "", "3"]}.
     */
    public static String[] splitArray(String string, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == separator) {
                parts.add(string.substring(start, i));
                start = i + 1;
            }
        }
        // The part after the last separator is always added. An empty string gives [""], and "9,"
        // gives ["9", ""].
        parts.add(string.substring(start));
        return parts.toArray(new String[0]);
    }
}

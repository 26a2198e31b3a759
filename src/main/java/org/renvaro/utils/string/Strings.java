package org.renvaro.utils.string;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * String helpers.
 */
public final class Strings {
    private Strings() {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * True for null and for strings that are empty or only whitespace.
     */
    public static boolean isNullOrBlank(String string) {
        return string == null || string.isBlank();
    }

    /**
     * The config form of a name: lower case with dashes, e.g. {@code MAX_LEVEL} gives
     * {@code max-level}.
     */
    public static String configOption(String name) {
        // English rules, for the same locale reason as configOptionToEnum.
        return name.toLowerCase(Locale.ENGLISH).replace('_', '-');
    }

    public static String configOption(Enum<?> enumeration) {
        return configOption(enumeration.name());
    }

    /**
     * Every replacement of {@code target} with {@code replacement}, matched literally.
     */
    public static String replace(String string, String target, String replacement) {
        return string.replace(target, replacement);
    }

    /**
     * @return the lowest index at which any of the parts occurs, or -1 if none does.
     */
    public static int indexOfAny(String string, String... parts) {
        int lowest = -1;
        for (String part : parts) {
            int index = string.indexOf(part);
            // Keeps the smallest hit, e.g. "a-b_c" with "_" and "-" gives 1. An empty part matches
            // at 0.
            if (index != -1 && (lowest == -1 || index < lowest)) lowest = index;
        }
        return lowest;
    }

    /**
     * Whether the characters from {@code index} (up to {@code end}, exclusive) start with the
     * prefix.
     */
    public static boolean startsWith(char[] chars, int index, int end, String prefix) {
        // Checking the room first keeps the loop from reading past end. The caller must keep end
        // within the array.
        if (end - index < prefix.length()) return false;
        for (int i = 0; i < prefix.length(); i++) {
            if (chars[index + i] != prefix.charAt(i)) return false;
        }
        return true;
    }

    /**
     * A random string of {@code min} to {@code max} characters (both included), each drawn from
     * {@code characters}.
     */
    public static String random(int min, int max, String characters) {
        // Each thread has its own generator, so no single one is shared across threads.
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // The upper bound of nextInt is exclusive, hence max + 1. If min is greater than max, or
        // characters is empty, nextInt throws IllegalArgumentException.
        int length = random.nextInt(min, max + 1);
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) chars[i] = characters.charAt(random.nextInt(characters.length()));
        return new String(chars);
    }

    /**
     * Joins the elements, each turned into text by the function, with the separator between them.
     */
    public static <T> String join(String separator, Collection<T> elements, Function<T, String> toString) {
        StringBuilder builder = new StringBuilder();
        for (T element : elements) {
            if (builder.length() != 0) builder.append(separator);
            builder.append(toString.apply(element));
        }
        return builder.toString();
    }

    /**
     * Joins command arguments with the separator, e.g. {@code ["new", "realm"]} gives
     * {@code "new realm"} with a space and {@code "newrealm"} with an empty separator.
     */
    public static String buildArguments(String[] args, String separator) {
        return String.join(separator, args);
    }

    /**
     * Everything the pattern finds in the string, joined, e.g. {@code [A-Z]} on
     * {@code "The Iron Realm"} gives {@code "TIR"}.
     */
    public static String filterRegex(Pattern pattern, String string) {
        Matcher matcher = pattern.matcher(string);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) builder.append(matcher.group());
        return builder.toString();
    }

    /**
     * Whether every character is printable ASCII, which covers English letters, digits, spaces
     * and common punctuation.
     */
    public static boolean isEnglish(String string) {
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            // Allows space (0x20) through tilde (0x7E). Tabs, line breaks and accented letters
            // fail, and an empty string passes.
            if (ch < ' ' || ch > '~') return false;
        }
        return true;
    }

    /**
     * Whether any character is not a letter, digit or whitespace.
     */
    public static boolean hasSymbol(String string) {
        // Underscores and dashes count as symbols. An empty string has none.
        return string.codePoints().anyMatch(ch -> !Character.isLetterOrDigit(ch) && !Character.isWhitespace(ch));
    }

    /**
     * Runs each command as the player. A leading slash is optional.
     */
    public static void performCommands(Player player, List<String> commands) {
        for (String command : commands) {
            // Only one leading slash is removed, since performCommand takes the command without
            // it.
            player.performCommand(command.startsWith("/") ? command.substring(1) : command);
        }
    }
}

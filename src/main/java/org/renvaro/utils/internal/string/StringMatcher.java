package org.renvaro.utils.internal.string;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Matches names, such as materials or worlds, against patterns written in config. A pattern is
 * compared ignoring case, and may start with a prefix:
 * <ul>
 *     <li>{@code CONTAINS:text}: the name contains the text</li>
 *     <li>{@code REGEX:pattern}: the whole name matches the regular expression</li>
 * </ul>
 */
public abstract class StringMatcher {
    private StringMatcher() {
    }

    public abstract boolean matches(String string);

    /**
     * @throws java.util.regex.PatternSyntaxException if a REGEX pattern is invalid.
     */
    public static StringMatcher fromString(String pattern) {
        // Prefixes are recognised in any case. Locale.ENGLISH keeps locale rules such as the
        // Turkish dotless i out of the comparison.
        String upper = pattern.toUpperCase(Locale.ENGLISH);
        if (upper.startsWith("CONTAINS:")) {
            // The part is lowercased once here, so each match only lowercases the name.
            String part = pattern.substring("CONTAINS:".length()).toLowerCase(Locale.ENGLISH);
            return new StringMatcher() {
                @Override
                public boolean matches(String string) {
                    return string.toLowerCase(Locale.ENGLISH).contains(part);
                }
            };
        }
        if (upper.startsWith("REGEX:")) {
            // CASE_INSENSITIVE alone folds only US-ASCII letters. matches() needs the whole name
            // to match, not a part of it.
            Pattern regex = Pattern.compile(pattern.substring("REGEX:".length()), Pattern.CASE_INSENSITIVE);
            return new StringMatcher() {
                @Override
                public boolean matches(String string) {
                    return regex.matcher(string).matches();
                }
            };
        }
        // Without a prefix the pattern is a plain name, compared ignoring case.
        return new StringMatcher() {
            @Override
            public boolean matches(String string) {
                return string.equalsIgnoreCase(pattern);
            }
        };
    }

    /**
     * A matcher that matches when any of the given ones does. An empty group matches nothing.
     */
    public static StringMatcher group(Collection<StringMatcher> matchers) {
        // Copied, so later changes to the given collection do not affect the group. The first
        // matcher that matches ends the loop.
        List<StringMatcher> group = new ArrayList<>(matchers);
        return new StringMatcher() {
            @Override
            public boolean matches(String string) {
                for (StringMatcher matcher : group) {
                    if (matcher.matches(string)) return true;
                }
                return false;
            }
        };
    }

    public static StringMatcher parseAndGroup(Collection<String> patterns) {
        List<StringMatcher> matchers = new ArrayList<>(patterns.size());
        // An invalid REGEX pattern throws here, before the group is built.
        for (String pattern : patterns) matchers.add(fromString(pattern));
        return group(matchers);
    }
}

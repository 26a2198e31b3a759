package org.renvaro.versioning.ranged;

import java.util.ArrayList;
import java.util.List;

import org.renvaro.versioning.SemVer;

/**
 * A range of versions, written as comparisons that must all hold, separated by spaces or commas:
 * {@code >=1.2.0 <2.0}, {@code >1.4}, {@code <=1.3.7}, {@code =1.2.0} or just {@code 1.2.0} for one
 * version, and {@code 1.2.0+} for that version and every later one. {@code *} takes every version.
 */
public final class VersionRange {
    private final List<Bound> bounds;
    private final String original;

    private VersionRange(List<Bound> bounds, String original) {
        this.bounds = bounds;
        this.original = original;
    }

    /**
     * @throws IllegalArgumentException if the text is not a range.
     */
    public static VersionRange of(String range) {
        // "*" counts only as the whole trimmed text. It leaves no bounds, so contains takes every
        // version and getMinimum is null.
        String text = range.trim();
        List<Bound> bounds = new ArrayList<>(2);
        if (!text.equals("*")) {
            // Commas and spaces separate parts in any mix. A leading comma gives an empty first
            // part, which is skipped.
            for (String part : text.split("[\\s,]+")) {
                if (part.isEmpty()) continue;
                // This is checked before the operators, so "1.2.0+" means >=1.2.0 and not build
                // metadata. ">=1.2+" fails in SemVer.of.
                if (part.endsWith("+")) {
                    bounds.add(new Bound(">=", SemVer.of(part.substring(0, part.length() - 1))));
                    continue;
                }
                int numberStart = 0;
                while (numberStart < part.length() && "<>=".indexOf(part.charAt(numberStart)) >= 0) numberStart++;
                String operator = numberStart == 0 ? "=" : part.substring(0, numberStart);
                // Any other order or repeat, e.g. "=>" or "==", is refused.
                if (!operator.equals("=") && !operator.equals(">") && !operator.equals(">=")
                        && !operator.equals("<") && !operator.equals("<=")) {
                    throw new IllegalArgumentException("Unknown comparison '" + operator + "' in version range: " + range);
                }
                // A lone operator such as ">=" leaves no version, and SemVer.of throws.
                bounds.add(new Bound(operator, SemVer.of(part.substring(numberStart))));
            }
            // Blank text, or text made only of separators such as ",", is refused.
            if (bounds.isEmpty()) throw new IllegalArgumentException("Empty version range: " + range);
        }
        return new VersionRange(bounds, text);
    }

    public boolean contains(SemVer version) {
        for (Bound bound : bounds) {
            // Every bound must hold; the first one that fails decides.
            if (!bound.test(version)) return false;
        }
        return true;
    }

    /**
     * The lowest version of the range ({@code >=} or {@code =}), or the one it must be above
     * ({@code >}); null when it has no lower bound. Of several, the highest.
     */
    public SemVer getMinimum() {
        SemVer minimum = null;
        for (Bound bound : bounds) {
            // Upper bounds (< and <=) are skipped. Of the rest the highest wins, so ">=1.2 >1.4"
            // gives 1.4.
            if (bound.operator.startsWith("<")) continue;
            if (minimum == null || bound.version.compareTo(minimum) > 0) minimum = bound.version;
        }
        return minimum;
    }

    /**
     * The text it was parsed from.
     */
    @Override
    public String toString() {
        return original;
    }

    private static final class Bound {
        private final String operator;
        private final SemVer version;

        private Bound(String operator, SemVer version) {
            this.operator = operator;
            this.version = version;
        }

        private boolean test(SemVer other) {
            // other is measured against this bound's version, so ">" means other lies above it.
            int cmp = other.compareTo(version);
            switch (operator) {
                case "=":
                    return cmp == 0;
                case ">":
                    return cmp > 0;
                case ">=":
                    return cmp >= 0;
                case "<":
                    return cmp < 0;
                // Only "<=" reaches here, because of() admits no other operator.
                default:
                    return cmp <= 0;
            }
        }
    }
}

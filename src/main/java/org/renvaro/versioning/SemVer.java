package org.renvaro.versioning;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version such as {@code 1.4.2}, {@code 1.4} or {@code 2.0.0-beta}. Versions compare by their
 * numbers; with equal numbers a pre-release (after a dash) comes before the release.
 */
public final class SemVer implements Comparable<SemVer> {
    /**
     * A leading "v" is allowed. matches() needs the whole trimmed text to fit, so "1.4 beta" is
     * refused.
     */
    private static final Pattern FORMAT = Pattern.compile("v?(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:-([0-9A-Za-z.-]+))?(?:\\+[0-9A-Za-z.-]+)?");

    private final int major, minor, patch;
    private final String preRelease;
    private final String original;

    private SemVer(int major, int minor, int patch, String preRelease, String original) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
        this.original = original;
    }

    /**
     * Missing minor or patch numbers count as 0. Build metadata (after a plus) is ignored.
     *
     * @throws IllegalArgumentException if the text is not a version.
     */
    public static SemVer of(String version) {
        Matcher matcher = FORMAT.matcher(version.trim());
        if (!matcher.matches()) throw new IllegalArgumentException("Not a semantic version: " + version);
        // toString returns the trimmed text, so equal versions such as "1.4" and "v1.4.0" can
        // print differently.
        return new SemVer(
                Integer.parseInt(matcher.group(1)),
                matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2)),
                matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)),
                matcher.group(4),
                version.trim()
        );
    }

    @Override
    public int compareTo(SemVer other) {
        int cmp = Integer.compare(major, other.major);
        if (cmp == 0) cmp = Integer.compare(minor, other.minor);
        if (cmp == 0) cmp = Integer.compare(patch, other.patch);
        if (cmp != 0) return cmp;
        // With equal numbers, a release ranks above any pre-release: 2.0.0-beta < 2.0.0.
        if (preRelease == null) return other.preRelease == null ? 0 : 1;
        if (other.preRelease == null) return -1;
        // Pre-releases compare as plain text, character by character, e.g. "alpha" < "beta".
        return preRelease.compareTo(other.preRelease);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SemVer && compareTo((SemVer) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same fields compareTo uses, so equal versions hash alike. The original text is
        // left out.
        return Objects.hash(major, minor, patch, preRelease);
    }

    /**
     * The text it was parsed from.
     */
    @Override
    public String toString() {
        return original;
    }
}

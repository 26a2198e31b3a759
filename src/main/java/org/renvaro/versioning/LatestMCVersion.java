package org.renvaro.versioning;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * A game version, such as 1.21 or 1.20.4.
 */
public final class LatestMCVersion {
    /**
     * find() and not matches(), because the game version sits inside the longer server text.
     */
    private static final Pattern SERVER_VERSION = Pattern.compile("\\(MC: (\\d+)\\.(\\d+)(?:\\.(\\d+))?\\)");

    /**
     * The version of the running server.
     */
    public static final LatestMCVersion CURRENT_VERSION = ofServer(Bukkit.getVersion());

    private final int major, minor, patch;

    private LatestMCVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Reads the game version from a server's version text, e.g. "git-Paper-196 (MC: 1.20.4)".
     */
    public static LatestMCVersion ofServer(String serverVersion) {
        Matcher matcher = SERVER_VERSION.matcher(serverVersion);
        // A text without "(MC: x.y)" throws. For CURRENT_VERSION this makes loading this class
        // fail.
        if (!matcher.find()) throw new IllegalArgumentException("No game version in " + serverVersion);
        // A missing patch counts as 0, so "(MC: 1.21)" gives 1.21.0.
        return new LatestMCVersion(
                Integer.parseInt(matcher.group(1)),
                Integer.parseInt(matcher.group(2)),
                matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3))
        );
    }

    /**
     * @param prefix      puts a "v" in front: v1.20.4.
     * @param underscores separates the numbers with underscores instead of dots: 1_20_4.
     */
    public String asString(boolean prefix, boolean underscores) {
        String separator = underscores ? "_" : ".";
        // A patch of 0 is left out, so 1.21 and 1.21.0 both print as "1.21". asString(true, true)
        // on 1.20.4 gives "v1_20_4".
        return (prefix ? "v" : "") + major + separator + minor + (patch == 0 ? "" : separator + patch);
    }

    @Override
    public String toString() {
        return asString(false, false);
    }
}

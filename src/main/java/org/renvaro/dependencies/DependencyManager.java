package org.renvaro.dependencies;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import org.renvaro.main.KLogger;

/**
 * Checks that the libraries a feature needs are on the class path. Nothing is downloaded: the
 * required ones are part of the build, the optional ones are not used by it.
 */
public final class DependencyManager {
    /**
     * Dependencies already reported, so repeated calls don't log them again.
     */
    private final Set<Dependency> checked = EnumSet.noneOf(Dependency.class);

    /**
     * Reports each dependency once: its version when present; a missing optional one is reported
     * as not needed.
     *
     * @throws IllegalStateException if a required dependency is missing.
     */
    public synchronized void loadDependencies(Collection<Dependency> dependencies) {
        for (Dependency dependency : dependencies) {
            if (dependency.isPresent()) {
                if (checked.add(dependency)) KLogger.info("Found " + dependency.getDisplayName() + " " + versionOf(dependency));
            } else if (dependency.isRequired()) {
                throw new IllegalStateException("The required library " + dependency.getDisplayName() + " is missing from the plugin's build");
            } else if (checked.add(dependency)) {
                KLogger.info(dependency.getDisplayName() + " is not bundled; it is not needed.");
            }
        }
    }

    private static String versionOf(Dependency dependency) {
        try {
            return dependency.getUsedVersion().getVersion();
        } catch (IllegalStateException ex) {
            // A present library whose jar names no version is still reported, not treated as
            // missing.
            return "(unknown version)";
        }
    }
}

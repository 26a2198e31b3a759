/*
 * Holds one add-on version's fixed data, built by the nested Builder from a meta entry. A Builder
 * gathers values step by step, and copy() lets a child entry start from its parent's values and
 * override some of them. build() requires a version and takes the explicit download URL, or else
 * fills the named repository's address template with the builder's variables plus the version and
 * the commit. supportsCoreVersion treats a missing core range as allowing any core.
 */
package org.renvaro.addons;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.renvaro.versioning.SemVer;
import org.renvaro.versioning.ranged.VersionRange;

/**
 * One version of an add-on, read from the meta file by {@link AddonMetaLoader}: the core versions it
 * is made for and the address of its jar.
 */
public final class AddonVersion {
    private final SemVer version;
    private final VersionRange supportedCoreVersion;
    private final URL downloadURL;
    private final List<String> dependencies;

    private AddonVersion(SemVer version, VersionRange supportedCoreVersion, URL downloadURL, List<String> dependencies) {
        this.version = version;
        this.supportedCoreVersion = supportedCoreVersion;
        this.downloadURL = downloadURL;
        this.dependencies = dependencies;
    }

    public SemVer getVersion() {
        return version;
    }

    /**
     * The core versions it is made for; null for every version.
     */
    public VersionRange getSupportedCoreVersion() {
        return supportedCoreVersion;
    }

    public boolean supportsCoreVersion(SemVer coreVersion) {
        // With no range, every core version passes; otherwise the range alone decides.
        return supportedCoreVersion == null || supportedCoreVersion.contains(coreVersion);
    }

    public URL getDownloadURL() {
        return downloadURL;
    }

    /**
     * The repository paths of the add-ons it needs.
     */
    public List<String> getDependencies() {
        return dependencies;
    }

    @Override
    public String toString() {
        return "AddonVersion{" + version + " for core " + supportedCoreVersion + " at " + downloadURL + '}';
    }

    /**
     * Collects the values of a meta entry and those it inherits. Without an explicit download URL,
     * the address is the named repository's template with the variables filled in.
     */
    static final class Builder {
        private final Map<String, AddonRepoSettings> repositories;
        private final Map<String, String> variables = new HashMap<>();
        private String repo;
        private VersionRange supportedCoreVersion;
        private URL downloadURL;
        private SemVer version;
        private String commit;
        private List<String> dependencies = Collections.emptyList();

        Builder(Map<String, AddonRepoSettings> repositories) {
            this.repositories = repositories;
        }

        Builder repo(String repo) {
            this.repo = repo;
            return this;
        }

        Builder supportedCoreVersion(VersionRange supportedCoreVersion) {
            this.supportedCoreVersion = supportedCoreVersion;
            return this;
        }

        Builder downloadURL(URL downloadURL) {
            this.downloadURL = downloadURL;
            return this;
        }

        Builder version(SemVer version) {
            this.version = version;
            return this;
        }

        Builder commit(String commit) {
            this.commit = commit;
            return this;
        }

        Builder dependencies(List<String> dependencies) {
            // Copied before wrapping, so later changes to the caller's list do not reach the built
            // version, and copy() can share the same list.
            this.dependencies = Collections.unmodifiableList(new ArrayList<>(dependencies));
            return this;
        }

        Builder variable(String name, String value) {
            variables.put(name, value);
            return this;
        }

        /**
         * Only the variables map is copied into a new map, so a child adding variables leaves the
         * parent's untouched; the other fields hold the same objects.
         */
        Builder copy() {
            Builder copy = new Builder(repositories);
            copy.variables.putAll(variables);
            copy.repo = repo;
            copy.supportedCoreVersion = supportedCoreVersion;
            copy.downloadURL = downloadURL;
            copy.version = version;
            copy.commit = commit;
            copy.dependencies = dependencies;
            return copy;
        }

        AddonVersion build() {
            Objects.requireNonNull(version, "No version given");
            // An explicit download URL wins; the repository template is read only when none was
            // given.
            return new AddonVersion(version, supportedCoreVersion, downloadURL == null ? resolveURL() : downloadURL, dependencies);
        }

        private URL resolveURL() {
            if (repo == null) throw new IllegalStateException("Version " + version + " has neither a download-url nor a repo");
            AddonRepoSettings settings = repositories.get(repo);
            if (settings == null) throw new IllegalStateException("Unknown repository '" + repo + "' for version " + version);

            // Works on a copy, so adding version and commit does not change the builder's own
            // variables between builds.
            Map<String, String> values = new HashMap<>(variables);
            // The version may come from a 'versions' entry, which isn't a variable of its own.
            values.put("version", version.toString());
            // Without a commit, a {commit} in the template is filled only if a variable of that
            // name was given.
            if (commit != null) values.put("commit", commit);

            // A version listed in the repository's versions map uses its own template; e.g. for
            // version 1.2.0 with no entry there, the shared template is used, and its {version}
            // becomes 1.2.0.
            String url = settings.getURL(version.toString());
            for (Map.Entry<String, String> variable : values.entrySet()) {
                // Every occurrence of each {key} is replaced as plain text; a placeholder with no
                // matching value keeps its braces.
                url = url.replace('{' + variable.getKey() + '}', variable.getValue());
            }
            try {
                // new URI rejects illegal characters such as leftover braces or spaces, and toURL
                // rejects an address without a scheme; all of these end in IllegalStateException
                // carrying the filled address.
                return new URI(url).toURL();
            } catch (MalformedURLException | URISyntaxException | IllegalArgumentException e) {
                throw new IllegalStateException("Invalid download URL of version " + version + ": " + url, e);
            }
        }
    }
}

package org.renvaro.addons;

import java.util.Map;

/**
 * An entry of the meta file's {@code repositories} section: where the add-on jars of a host are
 * downloaded from. {@code url} is an address with {@code {variable}} placeholders, filled with the
 * variables of an {@link AddonVersion}; {@code versions} gives the addresses of single versions
 * (by their version text) that are kept elsewhere.
 */
final class AddonRepoSettings {
    private final String url;
    private final Map<String, String> versions;

    AddonRepoSettings(String url, Map<String, String> versions) {
        this.url = url;
        this.versions = versions;
    }

    /**
     * The address template of the given version.
     */
    String getURL(String version) {
        // An entry in versions replaces the template for that exact version text only. Every other
        // version uses url.
        return versions.getOrDefault(version, url);
    }
}

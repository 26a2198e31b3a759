/*
 * Downloads the YAML meta file of an add-on repository, caches the parsed tree per URI for five
 * minutes, and turns it into that repository's list of AddonVersion entries. loadVersions first
 * reads the shared 'repositories' section into AddonRepoSettings, then walks the repository's own
 * section with collectVersions. That walk passes one builder down the tree and copies it at each
 * branch, so child nodes inherit values set by their parents. The cache map is static and outlives
 * single calls.
 */
package org.renvaro.addons;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

import org.renvaro.libs.snakeyaml.nodes.MappingNode;
import org.renvaro.libs.snakeyaml.nodes.Node;
import org.renvaro.libs.snakeyaml.nodes.ScalarNode;
import org.renvaro.main.KLogger;
import org.renvaro.utils.cache.single.ExpirableCachedSupplier;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.NodeInterpreter;
import org.renvaro.utils.config.adapters.YamlContainer;
import org.renvaro.utils.config.adapters.YamlParseContext;
import org.renvaro.utils.debugging.KingdomsDebug;
import org.renvaro.versioning.SemVer;
import org.renvaro.versioning.ranged.VersionRange;

final class AddonMetaLoader {
    /**
     * Keyed by the meta file URI rather than by repository, so repositories that point at the same
     * meta URL share one fetch and one parsed tree.
     */
    private static final Map<URI, ExpirableCachedSupplier<MappingNode>> repositoryMetaCache = new HashMap<>();

    private static String fetchMetaText(URL meta) throws IOException {
        KLogger.debug(KingdomsDebug.DOWNLOAD, () -> "Fetching meta file: " + meta);

        URLConnection connection = meta.openConnection();
        // Connect and read timeouts are both 5000 ms.
        int timeout = (int) Duration.ofSeconds(5).toMillis();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);

        try (Scanner scanner = new Scanner(connection.getInputStream(), StandardCharsets.UTF_8.toString())) {
            // The pattern \A matches only at the start of input, so next() returns the whole body
            // as one token; an empty body has no token and yields "".
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    private static MappingNode loadMeta(AddonRepository repo) {
        URI metaUri;
        try {
            // A URI serves as the map key because URIs compare by their text, while URL equality
            // may involve resolving hosts.
            metaUri = repo.getMetaFileURL().toURI();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }

        ExpirableCachedSupplier<MappingNode> supplier = repositoryMetaCache.get(metaUri);
        if (supplier == null) {
            // Cache for 5 minutes.
            supplier = ExpirableCachedSupplier.of(Duration.ofMinutes(5), () -> parseMeta(repo.getMetaFileURL()));
            repositoryMetaCache.put(metaUri, supplier);
        }

        return supplier.get();
    }

    private static MappingNode parseMeta(URL metaUrl) {
        String metaText;
        try {
            metaText = fetchMetaText(metaUrl);
        } catch (Throwable e) {
            // Any failure, including a timeout, is rethrown unchecked with the URL in its message.
            throw new RuntimeException("Error while fetching meta file '" + metaUrl + "': " + e.getMessage());
        }
        return YamlContainer.parse(new YamlParseContext().named(metaUrl.toString()).stream(metaText));
    }

    protected static void loadVersions(AddonRepository repository) {
        MappingNode metaNode = loadMeta(repository);
        ConfigSection metaSection = new ConfigSection(metaNode);
        // Each child of 'repositories' holds a 'url' and a 'versions' map; LinkedHashMap keeps
        // those versions in file order.
        ConfigSection reposCfg = metaSection.getSection("repositories");

        Map<String, AddonRepoSettings> settings = new HashMap<>();
        for (String key : reposCfg.getKeys()) {
            ConfigSection repoSection = reposCfg.getSection(key);
            String url = repoSection.getString("url");
            ConfigSection repoSectionVersions = repoSection.getSection("versions");

            Map<String, String> versions = new LinkedHashMap<>();
            for (String versionKey : repoSectionVersions.getKeys()) {
                versions.put(versionKey, repoSectionVersions.getString(versionKey)); 
            }
            settings.put(key, new AddonRepoSettings(url, versions));
        }

        // metaSection now points at the repository's own section, found by its path; if that
        // section is absent, a NullPointerException carrying the whole node is thrown.
        Objects.requireNonNull(metaSection = metaSection.getSection(repository.getPath()), () -> "Unable to find repository section for '" + repository.getPath() + "' in meta file: " + metaNode);
        List<AddonVersion> addonVersions = new ArrayList<>(10);
        // The root call passes true, so the root's supported-core-version, download-url and
        // version are ignored and the root never becomes a terminal node.
        collectVersions(true, metaSection, new AddonVersion.Builder(settings), addonVersions);
        repository.setVersions(addonVersions);
    }

    private static void collectVersions(boolean repositoryRoot, ConfigSection section, AddonVersion.Builder versionBuilder, List<AddonVersion> addonVersions) {
        // repo, commit, dependencies and scalar variables are read at every level, and each value
        // set here overrides the one the builder inherited.
        String repo = section.getString("repo");
        if (repo != null) versionBuilder.repo(repo);

        if (!repositoryRoot) {
            String supportedCore = section.getString("supported-core-version");
            if (supportedCore != null) versionBuilder.supportedCoreVersion(VersionRange.of(supportedCore));
        }

        if (!repositoryRoot) {
            String downloadUrl = section.getString("download-url");
            if (downloadUrl != null) {
                try {
                    versionBuilder.downloadURL(new URI(downloadUrl).toURL());
                } catch (MalformedURLException | URISyntaxException e) {
                    throw new IllegalStateException("Invalid download URL: " + downloadUrl, e);
                }
            }
        }

        // A node with 'version' is terminal: it adds exactly one AddonVersion at the end and may
        // not contain 'versions' or 'inherited'.
        boolean terminalNode = false;
        if (!repositoryRoot) {
            String versionStr = section.getString("version");
            terminalNode = versionStr != null;
            if (versionStr != null) {
                versionBuilder.version(SemVer.of(versionStr));
            }
        }

        String commit = section.getString("commit");
        if (commit != null) {
            versionBuilder.commit(commit);
        }

        List<String> dependencies = section.getStringList("dependencies");
        if (!dependencies.isEmpty()) {
            versionBuilder.dependencies(dependencies);
        }

        // Every scalar key becomes a variable, including keys already handled above, so 'commit:
        // x' also sets variable commit to x; lists and sections are skipped.
        for (String key : section.getKeys()) {
            Node withoutPath = section.getNode(key);
            if (!(withoutPath instanceof ScalarNode)) continue;
            String value = NodeInterpreter.STRING.parse(withoutPath); // Only String values are supported in the meta file.
            versionBuilder.variable(key, value);
        }

        ConfigSection versions = section.getSection("versions");
        if (versions != null) {
            if (terminalNode) {
                throw new IllegalStateException("Cannot have 'versions' in terminal node: " + section);
            }

            // Each key is a supported core version range and its value the add-on version, so a
            // key K with value V adds one version with range K and version V, built on the current
            // builder's values.
            for (String supportedVersion : versions.getKeys()) {
                // Each entry starts from its own copy, so one entry's range and version never
                // carry over to the next.
                AddonVersion.Builder inherited = versionBuilder.copy();
                inherited.supportedCoreVersion(VersionRange.of(supportedVersion));
                inherited.version(SemVer.of(versions.getString(supportedVersion)));
                addonVersions.add(inherited.build());
            }
        }

        ConfigSection inherited = section.getSection("inherited");
        if (inherited != null) {
            if (terminalNode) {
                throw new IllegalStateException("Cannot have 'inherited' in terminal node: " + section);
            }

            // Each child recurses with its own copy, so values a child sets never reach its
            // siblings or this node; nesting depth sets recursion depth.
            for (String key : inherited.getKeys()) {
                AddonVersion.Builder builder = versionBuilder.copy();
                collectVersions(false, inherited.getSection(key), builder, addonVersions);
            }
        }

        if (terminalNode) addonVersions.add(versionBuilder.build());
    }
}

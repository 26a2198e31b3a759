package org.renvaro.addons;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.versioning.SemVer;
import org.renvaro.versioning.ranged.VersionRange;

/**
 * An add-on that can be downloaded: its versions are read from a meta file (see
 * {@link AddonMetaLoader}), in the section named by its path, and the newest one made for the
 * running core version is the one offered. The add-on installed from it is registered under the
 * same name as the path.
 */
public final class AddonRepository {
    /**
     * The registered repositories by their path, in the order they were registered.
     */
    public static final Map<String, AddonRepository> repository = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Kingdoms plugin;
    private final String name, path, description;
    private final URL metaUrl;
    private volatile List<AddonVersion> versions;
    private volatile AddonVersion latest;

    public AddonRepository(Kingdoms plugin, String name, String path, URL metaUrl, String description) {
        this.plugin = plugin;
        this.name = name;
        this.path = path;
        this.metaUrl = metaUrl;
        this.description = description;
    }

    /**
     * Registers the built-in repositories, whose meta file's address is {@code addons.meta-url} in config.yml.
     */
    public static void registerDefaults() {
        DefaultAddonRepositories.registerDefaults();
    }

    /**
     * Registers it under its path, in place of one registered before under the same path (as at a
     * second start of the plug-in).
     */
    public void register() {
        // Replacing a key keeps its place in the LinkedHashMap order, so a re-registered path
        // stays where it was first registered.
        repository.put(path, this);
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Uses & color codes and \n line breaks.
     */
    public String getDescription() {
        return description;
    }

    public URL getMetaFileURL() {
        return metaUrl;
    }

    /**
     * Fetches the meta file again (or takes it from the cache) and picks the version to offer.
     */
    public void updateInfo() {
        AddonMetaLoader.loadVersions(this);
    }

    /**
     * The versions read by the last {@link #updateInfo()}; null before it.
     */
    public List<AddonVersion> getVersions() {
        return versions;
    }

    /**
     * Keeps the versions and offers the newest one made for the running core version, or, when
     * none is, the newest one of all (whose {@link #getSupportedCoreVersion()} then tells the core
     * version it needs).
     */
    public void setVersions(List<AddonVersion> versions) {
        // Thrown before any field is set, so an empty meta section leaves the versions and the
        // offer of the last successful load in place.
        if (versions.isEmpty()) throw new IllegalStateException("No versions of addon '" + path + "' in " + metaUrl);
        // The plug-in's own version is the core version that each version's range is checked
        // against.
        SemVer coreVersion = SemVer.of(plugin.getDescription().getVersion());

        AddonVersion fitting = null, newest = null;
        for (AddonVersion version : versions) {
            // The comparison is strictly greater, so among equal versions the first one in the
            // list is kept.
            if (newest == null || version.getVersion().compareTo(newest.getVersion()) > 0) newest = version;
            if (version.supportsCoreVersion(coreVersion)
                    && (fitting == null || version.getVersion().compareTo(fitting.getVersion()) > 0)) fitting = version;
        }
        // This is a read-only view, not a copy. Changes the caller makes to its list later still
        // show through.
        this.versions = Collections.unmodifiableList(versions);
        // Example: with core 2.0 and versions 1.5 (made for 2.x) and 3.0 (made for 3.x), 1.5 is
        // offered. With core 4.0 neither fits, so 3.0 is offered.
        this.latest = fitting == null ? newest : fitting;
    }

    private AddonVersion requireLatest() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value even if another thread calls setVersions in between.
        AddonVersion latest = this.latest;
        if (latest == null) throw new IllegalStateException("No information about addon '" + path + "' was fetched yet");
        return latest;
    }

    /**
     * The version offered; null before {@link #updateInfo()}.
     */
    public String getVersion() {
        // Read once, for the same reason as in requireLatest.
        AddonVersion latest = this.latest;
        return latest == null ? null : latest.getVersion().toString();
    }

    /**
     * The lowest core version that the offered version is made for; null when it names none.
     */
    public String getSupportedCoreVersion() {
        AddonVersion latest = this.latest;
        if (latest == null) return null;
        VersionRange range = latest.getSupportedCoreVersion();
        SemVer minimum = range == null ? null : range.getMinimum();
        return minimum == null ? null : minimum.toString();
    }

    private Path getPluginsFolder() {
        // The data folder is a folder inside the server's plug-ins folder, so its parent is the
        // plug-ins folder.
        return plugin.getDataFolder().toPath().toAbsolutePath().getParent();
    }

    /**
     * Where the offered version's jar is saved: {@code <path>-<version>.jar} in the server's plug-ins folder.
     */
    public Path getDownloadPath() {
        // Example: path warps with offered version 1.2.0 gives warps-1.2.0.jar.
        return getPluginsFolder().resolve(path + '-' + requireLatest().getVersion() + ".jar");
    }

    /**
     * Downloads the offered version into the plug-ins folder, where the server loads it at the next
     * start. The jar is written beside it first and only takes its name once it is checked to be a
     * plug-in jar.
     *
     * @throws IOException           if the file cannot be fetched or isn't a plug-in jar.
     * @throws IllegalStateException if an add-on it needs has no jar in the plug-ins folder.
     */
    public void download() throws IOException {
        AddonVersion version = requireLatest();
        // A dependency only has to have a jar present, in any version. Nothing is downloaded for
        // it.
        for (String dependency : version.getDependencies()) {
            if (!hasJar(dependency)) throw new IllegalStateException("This addon requires the addon '" + dependency + "', install it first");
        }

        Path target = getDownloadPath();
        // The download is written under a .part name, so a broken or rejected file never carries
        // the .jar name the server loads.
        Path part = target.resolveSibling(target.getFileName() + ".part");
        // The plug-ins folder may not exist yet; hasJar also allows for that.
        Files.createDirectories(target.getParent());
        URL url = version.getDownloadURL();
        KLogger.info("Downloading addon " + name + " v" + version.getVersion() + " from " + url);

        URLConnection connection = url.openConnection();
        // URLConnection waits forever by default, which would block the calling thread on a host
        // that does not answer.
        connection.setConnectTimeout((int) Duration.ofSeconds(5).toMillis());
        connection.setReadTimeout((int) Duration.ofSeconds(30).toMillis());
        if (connection instanceof HttpURLConnection) {
            // Any answer other than 200 fails here, before any file is written.
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("The server answered " + code + " for " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            // Overwrites a .part file left behind by an earlier failed run.
            Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
        }

        // Opening a file that is not a zip also throws an IOException, so the catch below removes
        // that file the same way.
        try (JarFile jar = new JarFile(part.toFile())) {
            if (jar.getEntry("plugin.yml") == null) throw new IOException("The file downloaded from " + url + " is not a plugin (no plugin.yml)");
        } catch (IOException e) {
            Files.deleteIfExists(part);
            throw e;
        }
        // Replacing lets a second download of the same version overwrite the earlier jar.
        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
        KLogger.info("Downloaded addon " + name + " to " + target);
    }

    /**
     * Whether a jar of the add-on of that path, in any version, is in the plug-ins folder.
     */
    private boolean hasJar(String path) throws IOException {
        Path folder = getPluginsFolder();
        // Without the folder there can be no jars. newDirectoryStream would throw here instead of
        // answering false.
        if (!Files.isDirectory(folder)) return false;
        // Any version matches. For example, warps-1.0.0.jar counts for the path warps.
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(folder, path + "-*.jar")) {
            return jars.iterator().hasNext();
        }
    }

    @Override
    public String toString() {
        return "AddonRepository{" + path + " at " + metaUrl + '}';
    }
}

/*
 * Checks AddonRepository against a small HTTP server on the loopback address that serves files
 * from a temporary folder, so the meta file and jars come from disk rather than from a remote
 * host. Before each test, the meta file from stubs/addon-repository is copied with its port
 * rewritten to the server's real port, and one add-on jar is written beside it. A Kingdoms
 * instance is also initialised with core version 1.0.0 and a data folder inside the temp root. The
 * tests fetch the meta file, download a jar into root/plugins, and check the failures for a closed
 * port and for a 404.
 */
package org.renvaro.addons;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.main.Kingdoms;

/**
 * The add-on repository against the stand-in repository of stubs/addon-repository, served by a static file
 * server on this machine, for core version 1.0.0.
 */
class AddonRepositoryTest {
    /**
     * A relative path resolves against the working directory, so the tests find the stubs only
     * when run from the project root.
     */
    private static final Path STUB_REPOSITORY = Paths.get("stubs", "addon-repository");

    /**
     * JUnit gives each test a fresh directory; it holds both the served tree and the plugin
     * folders, so nothing carries over between tests.
     */
    @TempDir
    Path root;
    /**
     * Requests under /addons/ map to files in this folder.
     */
    private Path served;
    private HttpServer server;
    private Kingdoms plugin;

    @BeforeEach
    void serveRepository() throws IOException {
        served = Files.createDirectories(root.resolve("served/addons"));
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort(); a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path has its leading slash dropped and is resolved under root/served, so
            // /addons/addon-meta.yml becomes root/served/addons/addon-meta.yml.
            Path file = root.resolve("served").resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // A missing file gets 404 with length -1, which tells HttpServer to send no body at
            // all.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // Closing the response body ends the exchange, and this must also happen for a 404.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();

        // The meta file's download URLs name port 8765; rewriting them to the port this server got
        // makes every download come back to this server.
        String meta = Files.readString(STUB_REPOSITORY.resolve("addons/addon-meta.yml"))
                .replace("127.0.0.1:8765", "127.0.0.1:" + server.getAddress().getPort());
        Files.writeString(served.resolve("addon-meta.yml"), meta);
        // Only the admin-tools 1.1.0 jar is served, so any other jar named in the meta file gets a
        // 404, which the failure test depends on.
        writeAddonJar(served.resolve("admin-tools-1.1.0.jar"), "admin-tools", "1.1.0");

        // The description declares version 1.0.0; the tests expect this to be the core version
        // that the offered add-on version is matched against. The data folder
        // root/plugins/Kingdoms puts downloads in root/plugins.
        plugin = new Kingdoms();
        plugin.init(null, new PluginDescriptionFile(Map.of("name", "Kingdoms", "main", Kingdoms.class.getName(), "version", "1.0.0")),
                root.resolve("plugins/Kingdoms").toFile(), null);
    }

    @AfterEach
    void stopServer() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        server.stop(0);
    }

    /** An add-on jar as build.sh makes it: its plugin.yml names the repository path, the version and the main class. */
    private static void writeAddonJar(Path jar, String path, String version) throws IOException {
        // The jar holds a plugin.yml and one source file; the tests only compare its bytes and
        // never load it.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("plugin.yml"));
            // The name written into plugin.yml is the repository path, and the add-on declares a
            // dependency on Kingdoms.
            out.write(("name: " + path + "\nmain: example.addon.ExampleAddon\nversion: " + version + "\ndepend: [Kingdoms]\n").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new JarEntry("example/addon/ExampleAddon.java"));
            out.write(Files.readAllBytes(STUB_REPOSITORY.resolve("source/example/addon/ExampleAddon.java")));
            out.closeEntry();
        }
    }

    /**
     * The same path is passed for two arguments; the meta URL points at the given port, so a
     * closed port yields an unreachable repository.
     */
    private AddonRepository repository(String path, int port) throws IOException {
        return new AddonRepository(plugin, path, path, new URL("http://127.0.0.1:" + port + "/addons/addon-meta.yml"), "");
    }

    @Test
    void metaFileGivesVersionsAndTheOneForThisCoreIsOffered() throws IOException {
        // updateInfo must be called first; the version getters read what it fetched.
        AddonRepository repository = repository("admin-tools", server.getAddress().getPort());
        repository.updateInfo();

        // The test expects the versions in the meta file's order, which here is ascending.
        List<String> versions = repository.getVersions().stream().map(v -> v.getVersion().toString()).collect(Collectors.toList());
        assertEquals(List.of("1.0.0", "1.1.0", "2.0.0"), versions);
        // Index 1 is 1.1.0, and its download URL must use the rewritten port.
        assertEquals(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/addons/admin-tools-1.1.0.jar"),
                repository.getVersions().get(1).getDownloadURL());
        // 2.0.0 is newer, but made for core 2.0.0 and later; 1.0.0 for cores before 1.0.0.
        assertEquals("1.1.0", repository.getVersion());
        // The supported core version is expected to be the one the chosen 1.1.0 entry declares.
        assertEquals("1.0.0", repository.getSupportedCoreVersion());
    }

    @Test
    void downloadWritesTheJarToThePluginsFolder() throws IOException {
        AddonRepository repository = repository("admin-tools", server.getAddress().getPort());
        repository.updateInfo();
        // download uses the version that updateInfo selected, so here it fetches 1.1.0.
        repository.download();

        // The plugins folder is the parent of the data folder root/plugins/Kingdoms.
        Path jar = root.resolve("plugins/admin-tools-1.1.0.jar");
        assertEquals(jar.toAbsolutePath(), repository.getDownloadPath());
        assertArrayEquals(Files.readAllBytes(served.resolve("admin-tools-1.1.0.jar")), Files.readAllBytes(jar));
        // After a complete download, no temporary .part file may remain beside the jar.
        assertFalse(Files.exists(root.resolve("plugins/admin-tools-1.1.0.jar.part")));
    }

    @Test
    void unreachableRepositoryAndMissingJarFail() throws IOException {
        // Binding port 0 and closing the socket at once leaves a port that nothing listens on, so
        // the connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A failed fetch is expected to surface as a RuntimeException whose message starts with
        // the given text.
        RuntimeException unreachable = assertThrows(RuntimeException.class, () -> repository("admin-tools", closedPort).updateInfo());
        assertTrue(unreachable.getMessage().startsWith("Error while fetching meta file"), unreachable.getMessage());

        // The meta file names peace-treaties 1.1.0, but the server has no such jar.
        AddonRepository missing = repository("peace-treaties", server.getAddress().getPort());
        missing.updateInfo();
        // The jar is absent from the served folder, so the server answers 404; the test expects an
        // IOException naming it and no file left at the download path.
        IOException notFound = assertThrows(IOException.class, missing::download);
        assertTrue(notFound.getMessage().contains("404"), notFound.getMessage());
        assertFalse(Files.exists(missing.getDownloadPath()));
    }
}

package org.renvaro.addons;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.BundledConfig;
import org.renvaro.main.Kingdoms;

import standin.server.StandInServer;

/**
 * From the start, against stubs/addon-repository served on this machine: {@code /k admin addons} updates,
 * installs and uninstalls add-ons in the plug-ins folder and refuses an unknown one; a language pack is
 * installed and {@code /k updates} reports the served version.
 */
class AddonCommandsStartTest {
    /** The add-on of the jars: a plug-in that registers itself as an add-on. */
    public static final class TestAddon extends JavaPlugin implements Addon {
        @Override
        public void onEnable() {
            // Registers this plug-in with Kingdoms as an add-on when the server enables it.
            registerAddon();
        }

        @Override
        public void reloadAddon() {
        }

        @Override
        public String getAddonName() {
            return getName();
        }

        @Override
        public File getFile() {
            // JavaPlugin's getFile is protected. This public override provides the getFile that
            // Addon declares.
            return super.getFile();
        }
    }

    @TempDir
    Path root;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private static void writeAddonJar(Path jar, String path, String version) throws IOException {
        try (JarOutputStream jarOut = new JarOutputStream(Files.newOutputStream(jar))) {
            jarOut.putNextEntry(new JarEntry("plugin.yml"));
            // Each jar holds only a plugin.yml. The given path becomes the plug-in name, TestAddon
            // is the main class, and the depend entry loads the jar after Kingdoms. Jars differ
            // only in name and version.
            jarOut.write(("name: " + path + "\nmain: " + TestAddon.class.getName() + "\nversion: " + version + "\ndepend: [Kingdoms]\n")
                    .getBytes(StandardCharsets.UTF_8));
            jarOut.closeEntry();
        }
    }

    private StandInServer start() throws Exception {
        // The print stream flushes automatically, so output reaches the buffer as soon as it is
        // written, where run and await read it.
        StandInServer server = new StandInServer(root.toFile(), new PrintStream(out, true));
        server.start();
        return server;
    }

    private String run(StandInServer server, String command) {
        // Clearing the buffer first means the returned text holds only what this command printed
        // before dispatchCommand returned.
        out.reset();
        server.dispatchCommand(server.getConsoleSender(), command);
        return out.toString();
    }

    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, for about five seconds. It then asserts once more,
        // so a timeout fails with the captured output as its message.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean(), out.toString());
    }

    @Test
    void installUpdateUninstallLanguagePackAndUpdateCheck() throws Exception {
        Path stub = Paths.get("stubs", "addon-repository");
        // Port 0 lets the system pick a free port, which is read back to build the local URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // The request path, without its leading slash, is looked up under root/served. A
            // missing file gets a 404 with a length of -1, meaning no body.
            Path file = root.resolve("served").resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream body0 = exchange.getResponseBody()) {
                if (body != null) body0.write(body);
            }
        });
        http.start();
        String local = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            Path served = Files.createDirectories(root.resolve("served/addons"));
            // The stub metadata points its downloads at a fixed local address. Replacing that
            // address with this server's URL makes downloads come from this run's served folder.
            Files.writeString(served.resolve("addon-meta.yml"),
                    Files.readString(stub.resolve("addons/addon-meta.yml")).replace("http://127.0.0.1:8765/", local));
            writeAddonJar(served.resolve("admin-tools-1.1.0.jar"), "admin-tools", "1.1.0");
            writeAddonJar(served.resolve("peace-treaties-1.1.0.jar"), "peace-treaties", "1.1.0");
            for (String file : new String[]{"languages/de.yml", "languages/commits.yml", "updates/version.json"}) {
                Files.createDirectories(root.resolve("served").resolve(file).getParent());
                Files.copy(stub.resolve(file), root.resolve("served").resolve(file));
            }

            BundledConfig.write(root, config -> config.replace("https://repo.example/project/master/", local)
                    .replaceFirst("url: 'https://api[^']*'", "url: '" + local + "updates/version.json'"));
            Path plugins = root.resolve("plugins");
            // An older admin-tools is placed before start, so update has something to replace and
            // the update check can report v1.0.0 -> v1.1.0.
            writeAddonJar(plugins.resolve("admin-tools-1.0.0.jar"), "admin-tools", "1.0.0");

            StandInServer server = start();
            try {
                assertTrue(run(server, "k admin addons install nothing").contains("Unknown addon: nothing"), out.toString());
                assertTrue(run(server, "k admin addons update admin-tools").contains("was updated to v1.1.0"), out.toString());
                assertTrue(Files.exists(plugins.resolve("admin-tools-1.1.0.jar")));
                run(server, "k admin addons install peace-treaties");
                assertTrue(Files.exists(plugins.resolve("peace-treaties-1.1.0.jar")));

                run(server, "k admin languagePack install de");
                assertTrue(Files.exists(plugins.resolve("Kingdoms/languages/de.yml")));
                Player alex = server.join("alex");
                // Switches alex to the de pack just installed. The assertion below expects German
                // text after alex runs a command.
                server.dispatchCommand(alex, "k language de");
                alex.setOp(true);
                run(server, "k updates");
                // The update report is awaited rather than taken from run's return value, because
                // it may be printed after the command returns.
                await(() -> out.toString().contains("v1.0.0 -> v1.1.0"));
                out.reset();
                server.dispatchCommand(alex, "k admin addons install peace-treaties");
                assertTrue(out.toString().contains("Addon-Repositorien werden geprüft"), out.toString());
                // The removal of the replaced 1.0.0 jar is polled for instead of checked at once.
                await(() -> !Files.exists(plugins.resolve("admin-tools-1.0.0.jar")));
            } finally {
                server.shutdown();
            }

            // A fresh server on the same folder loads the 1.1.0 jar that the update wrote, so the
            // uninstall acts on an add-on that was loaded at start.
            server = start();
            try {
                assertTrue(run(server, "k admin addons uninstall admin-tools").contains("was uninstalled"), out.toString());
                await(() -> !Files.exists(plugins.resolve("admin-tools-1.1.0.jar")));
            } finally {
                server.shutdown();
            }
        } finally {
            // Stops the HTTP server with no delay, whether the assertions passed or not.
            http.stop(0);
        }
    }
}

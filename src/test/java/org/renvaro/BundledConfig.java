package org.renvaro;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

/** The config.yml that the plug-in ships, as tests change it for a server of their own. */
public final class BundledConfig {
    private BundledConfig() {}

    public static String read() throws IOException {
        // Read from the class path each time, so every caller starts from the shipped text.
        try (InputStream in = BundledConfig.class.getResourceAsStream("/config.yml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Writes the bundled config.yml, changed, where a server started in the folder reads it. */
    public static void write(Path serverFolder, UnaryOperator<String> change) throws IOException {
        Path file = serverFolder.resolve("plugins/Kingdoms/config.yml");
        // Creates the plug-in folders in a fresh server folder.
        Files.createDirectories(file.getParent());
        // change gets the whole file as text, and what it returns replaces the file.
        Files.writeString(file, change.apply(read()));
    }
}

package org.renvaro.managers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.renvaro.main.Kingdoms;

/**
 * Folders for files the plugin writes for a while (backups being prepared, restored backups,
 * health check reports), under "temp" in the plugin's folder.
 */
public final class TempKingdomsFolder {
    private TempKingdomsFolder() {
    }

    public static Path getFolder() {
        return Kingdoms.getPath("temp");
    }

    /**
     * The folder of the given name, created if missing.
     */
    public static Path getOrCreateFolder(String name) {
        Path folder = getFolder().resolve(name);
        try {
            // Does nothing when the folder exists, but fails if the path is an existing file.
            Files.createDirectories(folder);
        } catch (IOException ex) {
            // Unchecked, so callers need no throws clause.
            throw new UncheckedIOException("Failed to create the temporary folder " + folder, ex);
        }
        return folder;
    }
}

package org.renvaro.managers;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One restore of a backup archive into a folder. Each entry is copied to the same path under the
 * root, unless a restorer is registered for its name: then the restorer decides what to do with it.
 */
public final class BackupInfo {
    private final ZipFile zip;
    private final Path root;
    private final boolean directRestore;
    /**
     * Keyed by the exact entry name. Registering the same name again replaces the earlier
     * restorer.
     */
    private final Map<String, Consumer<BackupFile>> restorers = new HashMap<>();

    public BackupInfo(ZipFile zip, Path root, boolean directRestore) {
        this.zip = zip;
        this.root = root;
        this.directRestore = directRestore;
    }

    /**
     * The folder the backup is restored into.
     */
    public Path getRoot() {
        return root;
    }

    /**
     * Whether the backup is restored into the folder it was taken from (over the data in use),
     * rather than into a separate folder.
     */
    public boolean isDirectRestore() {
        return directRestore;
    }

    /**
     * Hands the entry of the given name (with '/' between folders) to the restorer instead of
     * copying it.
     */
    public void registerRestorer(String entryName, Consumer<BackupFile> restorer) {
        restorers.put(entryName, restorer);
    }

    public Consumer<BackupFile> getRestorer(String entryName) {
        return restorers.get(entryName);
    }

    public BackupFile getFile(ZipEntry entry) {
        // Each call makes a new BackupFile whose path is resolved against this restore's root.
        return new BackupFile(entry);
    }

    /**
     * An entry of the archive.
     */
    public final class BackupFile {
        public final ZipEntry entry;
        /**
         * Where the entry belongs under the root.
         */
        public final Path path;

        private BackupFile(ZipEntry entry) {
            this.entry = entry;
            this.path = root.resolve(entry.getName());
        }

        /**
         * Writes the entry's content to the file, replacing it if it exists.
         */
        public void copy(Path to) {
            // Only the entry's stream is closed here. The ZipFile stays open and is closed by
            // whoever created this BackupInfo.
            try (InputStream in = zip.getInputStream(entry)) {
                // The absolute path gives even a bare file name a parent folder to create.
                Path parent = to.toAbsolutePath().getParent();
                if (parent != null) Files.createDirectories(parent);
                // Without REPLACE_EXISTING, an existing file would make the copy fail with
                // FileAlreadyExistsException.
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                // Unchecked, so a restorer given as a Consumer can call copy without handling
                // IOException.
                throw new UncheckedIOException("Failed to restore " + entry.getName() + " to " + to, ex);
            }
        }
    }
}

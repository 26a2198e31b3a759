package org.renvaro.managers.backup;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.Nullable;

/**
 * Writes zip archives from files and {@link ZipEntryCreator}s.
 */
public final class FolderZipper {
    private FolderZipper() {
    }

    /**
     * Zips every file in the folder and its subfolders, named by their path inside the folder,
     * then the extra entries.
     *
     * @return the number of entries in the archive.
     */
    public static int zip(@Nullable Collection<? extends ZipEntryCreator> extraEntries, Path folder, Path zipFile) {
        List<ZipEntryCreator> entries = new ArrayList<>();
        // The stream from Files.walk holds open directories and must be closed.
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList()))
                entries.add(new ZipEntryCreatorPath(file, entryName(folder, file), ZipEntryCreator.DuplicateStrategy.FAIL));
        } catch (IOException ex) {
            throw new UncheckedIOException("Failed to list the files of " + folder, ex);
        }
        if (extraEntries != null) entries.addAll(extraEntries);
        return write(entries, zipFile);
    }

    /**
     * The name of a file's entry: its path inside the root with '/' between folders.
     */
    public static String entryName(Path root, Path file) {
        List<String> parts = new ArrayList<>();
        // Iterating a Path gives its name elements, so the separator is '/' on every system: root
        // /a and file /a/b/c.txt give "b/c.txt".
        for (Path part : root.relativize(file)) parts.add(part.toString());
        return String.join("/", parts);
    }

    /**
     * Writes the entries, in order, into a new archive (replacing the file if it exists). An entry
     * that fails and whose error handler doesn't take the error stops the archive, which is then
     * deleted.
     *
     * @return the number of entries in the archive.
     */
    public static int write(Collection<? extends ZipEntryCreator> entries, Path zipFile) {
        // Counts the distinct names returned. An entry whose error was taken adds none, so the
        // count can be lower than the number of entries.
        Set<String> names = new HashSet<>();
        try {
            Path parent = zipFile.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            // Creates the file or truncates an existing one.
            try (OutputStream out = Files.newOutputStream(zipFile);
                 ZipOutputStream zip = new ZipOutputStream(out)) {
                for (ZipEntryCreator entry : entries) {
                    try {
                        names.add(entry.processStream(zipFile, zip));
                    } catch (IOException | RuntimeException ex) {
                        // When the handler takes the error, only that entry is skipped and the
                        // archive goes on.
                        if (!entry.onError(ex)) throw ex;
                    }
                }
            }
        } catch (IOException | RuntimeException ex) {
            try {
                // The partial archive is removed. If that delete fails, its error is attached to
                // the first one.
                Files.deleteIfExists(zipFile);
            } catch (IOException deleteEx) {
                ex.addSuppressed(deleteEx);
            }
            // IOExceptions leave as UncheckedIOException, and RuntimeExceptions are rethrown
            // unchanged.
            if (ex instanceof IOException) throw new UncheckedIOException("Failed to write " + zipFile, (IOException) ex);
            throw (RuntimeException) ex;
        }
        return names.size();
    }
}

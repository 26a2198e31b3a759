package org.renvaro.utils.fs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * File system helpers. IO failures are rethrown as {@link UncheckedIOException}.
 */
public final class FSUtil {
    private FSUtil() {
    }

    /**
     * Deletes the folder with everything in it. A missing folder is left as it is.
     */
    public static void deleteFolder(Path folder) {
        // A path that is a plain file is deleted too, since the walk visits it as a file.
        if (!Files.exists(folder)) return;
        try {
            Files.walkFileTree(folder, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    // Files go first and their folder follows in postVisitDirectory, because a
                    // folder must be empty to be deleted.
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                    // A folder that could not be fully read is not deleted, and the read error is
                    // what surfaces.
                    if (exc != null) throw exc;
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException ex) {
            throw new UncheckedIOException("Failed to delete folder " + folder, ex);
        }
    }

    /**
     * Copies everything in {@code from} into {@code to}, creating folders as needed and replacing
     * files that already exist.
     */
    public static void copyFolder(Path from, Path to) {
        try {
            Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    // The relative part is passed as a string so it is re-parsed on the file
                    // system of to. Resolving a Path from another provider, such as a zip file
                    // system, would throw.
                    Files.createDirectories(to.resolve(from.relativize(dir).toString()));
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    // Files already in to are overwritten. Files in to that aren't in from are
                    // kept.
                    Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException ex) {
            throw new UncheckedIOException("Failed to copy folder " + from + " to " + to, ex);
        }
    }

    /**
     * The files and folders directly inside the folder, not those nested deeper.
     */
    public static List<Path> getFiles(Path folder) {
        // Files.list holds the folder open until the stream is closed, hence the
        // try-with-resources. The order of entries is unspecified.
        try (Stream<Path> files = Files.list(folder)) {
            return files.collect(Collectors.toList());
        } catch (IOException ex) {
            throw new UncheckedIOException("Failed to list files of " + folder, ex);
        }
    }

    public static InputStream stringToInputStream(String string) {
        // Always UTF-8, whatever the platform default is.
        return new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The first numbered file name in the folder that is not taken yet: {@code name-1.ext}, then
     * {@code name-2.ext} and so on. Nothing is created.
     */
    public static Path findSlotForCounterFile(Path folder, String name, String extension) {
        // Counting starts at 1 and stops at the first free number. If name-1.txt and name-2.txt
        // exist, name-3.txt is returned. If only name-2.txt exists, name-1.txt is returned.
        int counter = 1;
        Path path;
        while (Files.exists(path = folder.resolve(name + '-' + counter + '.' + extension))) counter++;
        return path;
    }

    /**
     * Whether the text can be used as a path on this system.
     */
    public static boolean isValidPath(String path) {
        try {
            // Only the syntax is checked. The path need not exist.
            Paths.get(path);
            return true;
        } catch (InvalidPathException ex) {
            return false;
        }
    }
}

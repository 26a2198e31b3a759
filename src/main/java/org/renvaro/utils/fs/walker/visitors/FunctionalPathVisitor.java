package org.renvaro.utils.fs.walker.visitors;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Picks files under a root folder, set up in one chained expression: whole folders
 * ({@link #visitFolder}), files directly in the root that pass a test ({@link #visitFiles}) and
 * folders to leave out ({@link #skipFolder}). Walk it with
 * {@code Files.walkFileTree(visitor.getRoot(), visitor)}; the picked files are then in
 * {@link #getVisitedFiles()}. Relative paths are resolved against the root.
 */
public final class FunctionalPathVisitor extends SimpleFileVisitor<Path> {
    private final Path root;
    private final List<Path> folders = new ArrayList<>();
    private final List<Path> skippedFolders = new ArrayList<>();
    private final List<Predicate<Path>> rootFileFilters = new ArrayList<>();
    private final List<Path> visited = new ArrayList<>();

    public FunctionalPathVisitor(Path root) {
        // Absolute and normalized, so equals and startsWith against walked paths compare like with
        // like.
        this.root = root.toAbsolutePath().normalize();
    }

    private Path resolve(Path path) {
        // An absolute argument comes back as itself, since resolve ignores the root for it.
        return root.resolve(path).toAbsolutePath().normalize();
    }

    public Path getRoot() {
        return root;
    }

    /**
     * Applies the settings only when the condition holds.
     */
    public FunctionalPathVisitor onlyIf(boolean condition, Consumer<FunctionalPathVisitor> settings) {
        if (condition) settings.accept(this);
        return this;
    }

    /**
     * Picks every file in the folder and its subfolders.
     */
    public FunctionalPathVisitor visitFolder(Path folder) {
        folders.add(resolve(folder));
        return this;
    }

    public FunctionalPathVisitor visitFolder(String folder) {
        // Built on the root's file system, so the path can be resolved against a root that is not
        // on the default one.
        return visitFolder(root.getFileSystem().getPath(folder));
    }

    /**
     * Picks the files directly in the root that pass the test.
     */
    public FunctionalPathVisitor visitFiles(Predicate<Path> filter) {
        rootFileFilters.add(filter);
        return this;
    }

    /**
     * Leaves out the folder and everything in it, even inside a picked folder.
     */
    public FunctionalPathVisitor skipFolder(Path folder) {
        skippedFolders.add(resolve(folder));
        return this;
    }

    public FunctionalPathVisitor skipFolder(String folder) {
        return skipFolder(root.getFileSystem().getPath(folder));
    }

    /**
     * The files picked by the last walk.
     */
    public List<Path> getVisitedFiles() {
        return visited;
    }

    private boolean isInPickedFolder(Path path) {
        // startsWith matches whole name elements, so a picked "data" does not take in "database".
        for (Path folder : folders) if (path.startsWith(folder)) return true;
        return false;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        Path path = dir.toAbsolutePath().normalize();
        if (path.equals(root)) {
            // Each walk starts from an empty result. The root is entered before the skip list is
            // looked at, so skipping the root itself has no effect.
            visited.clear();
            return FileVisitResult.CONTINUE;
        }
        // Skips are tested before picks, so a skipped folder wins even inside a picked one.
        for (Path skipped : skippedFolders) if (path.startsWith(skipped)) return FileVisitResult.SKIP_SUBTREE;
        if (isInPickedFolder(path)) return FileVisitResult.CONTINUE;
        // Folders that lead to a picked folder are entered, others are not.
        for (Path folder : folders) if (folder.startsWith(path)) return FileVisitResult.CONTINUE;
        return FileVisitResult.SKIP_SUBTREE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        Path path = file.toAbsolutePath().normalize();
        if (isInPickedFolder(path)) {
            // The path is added as the walk produced it, not normalized.
            visited.add(file);
        } else if (root.equals(path.getParent())) {
            for (Predicate<Path> filter : rootFileFilters) {
                if (filter.test(file)) {
                    visited.add(file);
                    // A file that passes several filters is added once.
                    break;
                }
            }
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
        // An unreadable entry ends the walk, and its exception comes out of Files.walkFileTree.
        throw exc;
    }
}

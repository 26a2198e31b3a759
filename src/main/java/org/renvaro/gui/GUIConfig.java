package org.renvaro.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.renvaro.commands.CommandContext;

/**
 * The GUI layouts of the default language: the plug-in's own ({@code languages/en/guis/} in its
 * resources) are copied to {@code <data folder>/languages/en/guis/} at the first start, like the
 * language files, and read from there with the language.
 */
public final class GUIConfig {
    private static final String RESOURCE_FOLDER = "languages/en/guis";
    /**
     * Null until copyDefaults runs.
     */
    private static Path folder;
    /**
     * Insertion order is kept, so the independent GUIs are listed in the order they were
     * registered. Registering a path again replaces its opener but keeps its place.
     */
    private static final Map<String, Function<CommandContext, InteractiveGUI>> INDEPENDENT_GUIS = new LinkedHashMap<>();

    private GUIConfig() {}

    /** {@code <data folder>/languages/en/guis}, set by {@link #copyDefaults(Path)}. */
    public static Path getFolder() {
        return folder;
    }

    /** Writes each bundled layout that the data folder lacks; the ones there are left as they are. */
    public static void copyDefaults(Path dataFolder) {
        folder = dataFolder.resolve(RESOURCE_FOLDER);
        try {
            // Several roots may hold the folder; each is copied in turn. A file that an earlier
            // root has already written is skipped, so the first root wins.
            Enumeration<URL> roots = GUIConfig.class.getClassLoader().getResources(RESOURCE_FOLDER);
            while (roots.hasMoreElements()) copyFrom(roots.nextElement());
        } catch (IOException ex) {
            throw new UncheckedIOException("Could not copy the GUI layouts", ex);
        }
    }

    private static void copyFrom(URL root) throws IOException {
        URI uri;
        try {
            uri = root.toURI();
        } catch (URISyntaxException ex) {
            throw new IOException(ex);
        }
        // A folder inside a jar can only be walked through a zip file system; a plain folder is
        // walked directly.
        if (uri.getScheme().equals("jar")) {
            FileSystem jar;
            boolean opened = false;
            try {
                // When the jar's file system is already open, it is borrowed and left open. Only
                // one opened here is closed.
                jar = FileSystems.newFileSystem(uri, Collections.emptyMap());
                opened = true;
            } catch (FileSystemAlreadyExistsException ex) {
                jar = FileSystems.getFileSystem(uri);
            }
            try {
                // Inside the jar the folder is reached by its path in the archive, not by the URI.
                copyTree(jar.getPath(RESOURCE_FOLDER));
            } finally {
                if (opened) jar.close();
            }
        } else {
            copyTree(Paths.get(uri));
        }
    }

    private static void copyTree(Path from) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            // Only .yml files are taken; other files and empty folders are not copied.
            files = walk.filter(file -> file.getFileName().toString().endsWith(".yml")).collect(Collectors.toList());
        }
        for (Path file : files) {
            // The relative path is turned into a string with "/" separators because a path of the
            // zip file system can't be resolved against one of the default file system. For
            // example, "kingdom/members.yml" lands under the folder as the same relative path.
            Path target = folder.resolve(from.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/"));
            // A file already there is kept, so the server's edits survive every start.
            if (Files.exists(target)) continue;
            Files.createDirectories(target.getParent());
            try (InputStream in = Files.newInputStream(file)) {
                Files.copy(in, target);
            }
        }
    }

    /**
     * Lets the GUI be opened on its own by its path ({@code /k gui}): the opener opens it for the command's sender
     * and gives it back, or null when it could not be shown.
     */
    public static void registerIndependentGUI(GUIPathContainer gui, Function<CommandContext, InteractiveGUI> opener) {
        // A second registration of the same path replaces the first opener.
        INDEPENDENT_GUIS.put(gui.getGUIPath(), opener);
    }

    /** The GUIs that can be opened on their own, by their paths. */
    public static Map<String, Function<CommandContext, InteractiveGUI>> getIndependentGuis() {
        // A read-only view, not a copy, so later registrations show through it.
        return Collections.unmodifiableMap(INDEPENDENT_GUIS);
    }
}

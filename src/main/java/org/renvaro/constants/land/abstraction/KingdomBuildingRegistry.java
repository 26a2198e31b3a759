package org.renvaro.constants.land.abstraction;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.renvaro.main.KLogger;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.adapters.YamlContainer;

/**
 * The types of one kind of building, and its styles by name. Styles are read from the .yml files
 * of a folder: a file's name is the style's name, and its "type" option names the type.
 */
public abstract class KingdomBuildingRegistry<S extends KingdomBuildingStyle<?, S, T>, T extends KingdomBuildingType<?, S, T>> {
    /**
     * Keyed by the name exactly as registered, so getStyle is case-sensitive. loadStyles
     * lowercases the names it registers. Entries keep registration order.
     */
    protected final Map<String, S> styles = new LinkedHashMap<>();
    protected final Map<String, T> types = new LinkedHashMap<>();

    public S getStyle(String name) {
        return styles.get(name);
    }

    public Map<String, S> getStyles() {
        return Collections.unmodifiableMap(styles);
    }

    public void registerType(T type) {
        // Keyed in lower case with Locale.ENGLISH, so "Tower" and "tower" are one type whatever
        // the server's default locale. Re-registering a name replaces the earlier type.
        types.put(type.getName().toLowerCase(Locale.ENGLISH), type);
    }

    public T getType(String name) {
        return types.get(name.toLowerCase(Locale.ENGLISH));
    }

    public Map<String, T> getTypes() {
        return Collections.unmodifiableMap(types);
    }

    public void registerStyle(S style) {
        // The name is not lowercased here. A style with the same name replaces the earlier one.
        styles.put(style.getName(), style);
    }

    protected abstract S createStyle(String name, T type, ConfigSection config);

    /**
     * The names of the styles bundled as {@code <folder name>/<style>.yml} in the plug-in's resources,
     * written to the folder at the first start.
     */
    protected String[] getDefaultStyles() {
        return new String[0];
    }

    private void copyDefaults(Path folder) throws IOException {
        Files.createDirectories(folder);
        for (String style : getDefaultStyles()) {
            // The resource path uses only the folder's last name. For example, folder ".../styles"
            // and style "tower" read "styles/tower.yml".
            String resource = folder.getFileName() + "/" + style + ".yml";
            try (InputStream in = KingdomBuildingRegistry.class.getClassLoader().getResourceAsStream(resource)) {
                if (in == null) throw new IllegalStateException("Missing bundled resource: " + resource);
                // Without copy options this fails if the file already exists.
                Files.copy(in, folder.resolve(style + ".yml"));
            }
        }
    }

    /**
     * Reads every style file of the folder again; a file whose type is not registered is skipped
     * with a warning. A missing folder is first made with the bundled default styles.
     */
    public void loadStyles(Path folder) {
        // Cleared first so that styles whose files were removed do not stay. If anything below
        // throws, the registry is left empty or partly filled.
        styles.clear();
        try {
            // Defaults are only written when the folder is missing. A deleted default file is not
            // restored while the folder exists.
            if (!Files.isDirectory(folder)) copyDefaults(folder);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the default building styles to " + folder, e);
        }
        try (Stream<Path> files = Files.list(folder)) {
            // Sorted so that styles register in the same order on every file system.
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String fileName = file.getFileName().toString();
                // The check is case-sensitive, so "tower.YML" is skipped.
                if (!fileName.endsWith(".yml")) continue;
                // This drops the four characters of ".yml", so "Tower.yml" becomes "tower".
                String name = fileName.substring(0, fileName.length() - 4).toLowerCase(Locale.ENGLISH);

                YamlContainer container = new YamlContainer(file, null);
                container.load();
                ConfigSection config = container.getConfig();
                String typeName = config.getString("type");
                // A file with no "type" option logs the type as 'null'.
                T type = typeName == null ? null : getType(typeName);
                if (type == null) {
                    KLogger.warn("Unknown building type '" + typeName + "' in " + file);
                    continue;
                }
                S style = createStyle(name, type, config);
                // An exception from createStyle or loadSettings ends the whole load, and later
                // files are not read.
                style.loadSettings();
                registerStyle(style);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read building styles from " + folder, e);
        }
    }
}

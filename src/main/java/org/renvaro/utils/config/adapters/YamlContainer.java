package org.renvaro.utils.config.adapters;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.renvaro.libs.snakeyaml.api.Dump;
import org.renvaro.libs.snakeyaml.api.DumpSettings;
import org.renvaro.libs.snakeyaml.api.SimpleWriter;
import org.renvaro.libs.snakeyaml.nodes.EngineNodes;
import org.renvaro.libs.snakeyaml.nodes.MappingNode;
import org.renvaro.libs.snakeyaml.nodes.Node;
import org.renvaro.utils.config.ConfigSection;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.api.lowlevel.Compose;

/**
 * A YAML file in the data folder. When a bundled default resource is named, it is copied to the file
 * if the file does not exist yet, and its values are kept as {@link #getDefaults() defaults}.
 */
public class YamlContainer {
    private final Path file;
    private final String defaultResource;
    private ConfigSection config, defaults;

    public YamlContainer(Path file, String defaultResource) {
        this.file = file;
        this.defaultResource = defaultResource;
    }

    /**
     * Parses a YAML document whose root is a mapping; an empty document gives an empty mapping.
     *
     * @throws IllegalArgumentException if the root is not a mapping.
     */
    public static MappingNode parse(YamlParseContext context) {
        // The label is the name shown in the library's parse errors.
        LoadSettings settings = LoadSettings.builder().setLabel(context.getName()).build();
        Optional<org.snakeyaml.engine.v2.nodes.Node> root = new Compose(settings).composeInputStream(context.getStream());
        // An empty document, or one with only comments, has no root node.
        if (!root.isPresent()) return new MappingNode();
        Node node = EngineNodes.fromEngine(root.get());
        // A scalar or list at the root is rejected rather than wrapped.
        if (!(node instanceof MappingNode)) throw new IllegalArgumentException("The root of " + context.getName() + " is not a mapping");
        return (MappingNode) node;
    }

    /**
     * Reads the file, first copying the default resource to it if it does not exist.
     */
    public void load() {
        try {
            if (defaultResource != null) {
                // The defaults are parsed on every load, even when the file exists. So a missing
                // resource fails the load either way.
                defaults = new ConfigSection(parseResource());
                if (!Files.exists(file)) {
                    // The path is made absolute so that a bare file name still has a parent
                    // directory.
                    Files.createDirectories(file.toAbsolutePath().getParent());
                    try (InputStream in = resource()) {
                        Files.copy(in, file);
                    }
                }
            }
            // Checked again, since the copy above may just have created the file. With no resource
            // and no file, the config is empty and nothing is written.
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    config = new ConfigSection(parse(new YamlParseContext().named(file.getFileName().toString()).stream(in)));
                }
            } else config = new ConfigSection(new MappingNode());
        } catch (IOException ex) {
            // Only I/O failures are wrapped here; parse errors from the library pass through as
            // they are.
            throw new UncheckedIOException("Could not load " + file, ex);
        }
    }

    private InputStream resource() {
        // The leading slash resolves the name from the classpath root, not from this class's
        // package.
        InputStream in = YamlContainer.class.getResourceAsStream('/' + defaultResource);
        if (in == null) throw new IllegalStateException("Missing bundled resource: " + defaultResource);
        return in;
    }

    private MappingNode parseResource() throws IOException {
        try (InputStream in = resource()) {
            return parse(new YamlParseContext().named(defaultResource).stream(in));
        }
    }

    public ConfigSection getConfig() {
        // The first access loads the file, and getDefaults does too.
        if (config == null) load();
        return config;
    }

    /**
     * The bundled default values, or null when there is no default resource.
     */
    public ConfigSection getDefaults() {
        if (config == null) load();
        return defaults;
    }

    /**
     * Writes the current values back to the file.
     */
    public void saveConfig() {
        try {
            // Saving before any load first loads the file, and may copy the default resource,
            // through getConfig.
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new Dump(new DumpSettings()).dumpNode(getConfig().getNode(), new SimpleWriter(writer));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException("Could not save " + file, ex);
        }
    }

    public Path getFile() {
        return file;
    }
}

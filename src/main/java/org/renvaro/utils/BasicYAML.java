package org.renvaro.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.renvaro.libs.snakeyaml.nodes.MappingNode;
import org.renvaro.main.KLogger;
import org.renvaro.utils.config.adapters.YamlContainer;
import org.renvaro.utils.config.adapters.YamlParseContext;

/**
 * Loads a very simple YAML to a MappingNode.
 */
public final class BasicYAML {
    private BasicYAML() {
    }

    /**
     * Loads the specified path to a mapping. If the path doesn't exist or can't be read, return a blank mapping.
     *
     * @param path the path to load
     * @return loaded mapping, or a blank mapping if failed.
     */
    public static MappingNode load(Path path) {
        // A missing file isn't an error: it gives an empty mapping with nothing logged.
        if (!Files.exists(path)) return new MappingNode();
        // Only IOException is caught, so anything else thrown while parsing reaches the caller.
        // Try-with-resources closes the stream either way.
        try (InputStream stream = Files.newInputStream(path, StandardOpenOption.READ)) {
            MappingNode mapping = YamlContainer.parse(new YamlParseContext()
                    .named(path.getFileName().toString())
                    .stream(stream));
            return mapping;
        } catch (IOException ex) {
            // Read failures also give an empty mapping, so callers can't tell a missing file from
            // an unreadable one.
            KLogger.error("Failed to load basic YAML from " + path);
            ex.printStackTrace();
            return new MappingNode();
        }
    }
}

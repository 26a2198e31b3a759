/*
 * Holds a YAML mapping node under a name so that it can be registered and looked up by that name;
 * neither value changes after construction.
 */
package org.renvaro.utils.config.adapters;

import org.renvaro.libs.snakeyaml.nodes.MappingNode;

/**
 * A named YAML mapping that configs can import.
 */
public final class YamlModule {
    private final String name;
    private final MappingNode root;

    public YamlModule(String name, MappingNode root) {
        this.name = name;
        this.root = root;
    }

    public String getName() {
        return name;
    }

    public MappingNode getRoot() {
        return root;
    }
}

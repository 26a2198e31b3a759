package org.renvaro.utils.config.adapters;

/**
 * A config's request to import the YAML module of the given name.
 */
public final class YamlImportDeclaration {
    /**
     * The module name, used as given.
     */
    private final String name;

    public YamlImportDeclaration(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

package org.renvaro.gui.objects;

import org.renvaro.utils.config.ConfigSection;

/**
 * A GUI definition of a language: its name (the path of its file under the language's
 * {@code guis} folder, without {@code .yml}) and its configuration.
 */
public class GUIObject {
    private final String name;
    private final ConfigSection config;

    public GUIObject(String name, ConfigSection config) {
        this.name = name;
        this.config = config;
    }

    public String getName() {
        return name;
    }

    public ConfigSection getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return "GUIObject(" + name + ')';
    }
}

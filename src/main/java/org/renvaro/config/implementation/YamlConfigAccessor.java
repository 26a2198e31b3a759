/*
 * Wraps a YAML section and an optional section of default values. Each read by path builds a
 * KeyedYamlConfigAccessor over both sections, which takes the value from the section first and
 * from the defaults second. Child sections come back as new accessors that pair the two
 * sub-sections.
 */
package org.renvaro.config.implementation;

import java.util.List;
import java.util.Set;

import org.renvaro.config.accessor.ConfigAccessor;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.NodeInterpreter;

/**
 * A {@link ConfigAccessor} over a YAML section and the section of default values (which may be null).
 */
public class YamlConfigAccessor implements ConfigAccessor {
    /**
     * Defaults may be null, meaning no fallback; noDefault builds a copy with null defaults.
     */
    private final ConfigSection section, defaults;

    public YamlConfigAccessor(ConfigSection section, ConfigSection defaults) {
        this.section = section;
        this.defaults = defaults;
    }

    @Override
    public ConfigSection getSection() {
        return section;
    }

    @Override
    public Set<String> getKeys() {
        Set<String> keys = section.getKeys();
        // Keys are not merged: a section with just "a" hides default keys "a" and "b", returning
        // only "a".
        return keys.isEmpty() && defaults != null ? defaults.getKeys() : keys;
    }

    @Override
    public YamlConfigAccessor noDefault() {
        return new YamlConfigAccessor(section, null);
    }

    @Override
    public YamlConfigAccessor gotoSection(String... path) {
        // Null when neither side has a section there; if only defaults do, an empty mapping stands
        // in for the section.
        return get(path).getSection();
    }

    @Override
    public KeyedYamlConfigAccessor get(String... path) {
        return new KeyedYamlConfigAccessor(section, defaults, path);
    }

    @Override
    public <T> T get(NodeInterpreter<T> interpreter, String... path) {
        return get(path).get(interpreter);
    }

    @Override
    public String getString(String... path) {
        return get(path).getString();
    }

    @Override
    public int getInt(String... path) {
        return get(path).getInt();
    }

    @Override
    public boolean getBoolean(String... path) {
        return get(path).getBoolean();
    }

    @Override
    public List<String> getStringList(String... path) {
        return get(path).getStringList();
    }

    /**
     * The whole numbers listed at the path (entries that are not numbers are skipped).
     */
    public List<Integer> getIntegerList(String... path) {
        // When neither side sets the path, the section itself is still read.
        ConfigSection holder = section.getNode(path) == null && defaults != null ? defaults : section;
        return holder.getIntegerList(path);
    }
}

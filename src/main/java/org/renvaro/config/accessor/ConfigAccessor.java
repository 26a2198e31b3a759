package org.renvaro.config.accessor;

import java.util.List;
import java.util.Set;

import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.NodeInterpreter;

/**
 * Reads a config section, falling back to its default values for what the section does not set.
 */
public interface ConfigAccessor {
    /**
     * The section itself, without its defaults.
     */
    ConfigSection getSection();

    /**
     * The section itself as the server's configuration section, for the libraries that read one; null without it.
     */
    default org.bukkit.configuration.ConfigurationSection toBukkitConfigurationSection() {
        // getSection() may give null, so it is checked before converting.
        ConfigSection section = getSection();
        return section == null ? null : section.toBukkitConfigurationSection();
    }

    /**
     * The keys of the section, or of its defaults when the section has none.
     */
    Set<String> getKeys();

    /**
     * The same section without the fallback to default values.
     */
    ConfigAccessor noDefault();

    /**
     * @return the child section at the path, or null if there is none.
     */
    ConfigAccessor gotoSection(String... path);

    /**
     * The option at the path, for reading its value as any of the types below.
     */
    KeyedConfigAccessor get(String... path);

    <T> T get(NodeInterpreter<T> interpreter, String... path);

    String getString(String... path);

    int getInt(String... path);

    boolean getBoolean(String... path);

    List<String> getStringList(String... path);
}

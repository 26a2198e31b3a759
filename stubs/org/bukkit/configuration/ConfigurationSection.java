// Stand-in for the game server's API (Bukkit): a section of a configuration, with values and child sections by
// key (a path joins keys with dots).
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    /** The keys of this section (and, when deep, of every section under it, as paths). */
    Set<String> getKeys(boolean deep);

    boolean isSet(String path);

    Object get(String path);

    /** Sets the value at the path; null removes it. */
    void set(String path, Object value);

    /** The child section at the path, or null. */
    ConfigurationSection getConfigurationSection(String path);

    ConfigurationSection createSection(String path);

    /** The value at the path as text, or null. */
    default String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    default String getString(String path, String def) {
        String value = getString(path);
        return value == null ? def : value;
    }

    default double getDouble(String path, double def) {
        String value = getString(path);
        if (value == null) return def;
        try {
            // Number text parses here; Bukkit's getDouble, getInt and getBoolean return def for
            // values of other types.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    default int getInt(String path, int def) {
        return (int) getDouble(path, def);
    }

    default boolean getBoolean(String path, boolean def) {
        String value = getString(path);
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    /** The texts of the list at the path (empty when there is none). */
    @SuppressWarnings("unchecked")
    default List<String> getStringList(String path) {
        Object value = get(path);
        if (!(value instanceof List)) return new java.util.ArrayList<>();
        List<String> list = new java.util.ArrayList<>();
        for (Object item : (List<Object>) value) if (item != null) list.add(item.toString());
        return list;
    }
}

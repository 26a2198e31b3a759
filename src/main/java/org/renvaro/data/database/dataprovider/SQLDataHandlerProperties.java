package org.renvaro.data.database.dataprovider;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * How a handler's objects are laid out in an SQL table. Each value at the top of an object has a column of its own,
 * and a section or a collection is kept as JSON in its column; the columns named here that are of the form
 * {@code section_key} instead take the values of that section one by one (see {@link #ofLocation(String)}), so a
 * section such as a home location is kept in plain columns.
 */
public final class SQLDataHandlerProperties {
    private final String[] associateNames;
    private final Set<String> inlinedSections = new LinkedHashSet<>();

    public SQLDataHandlerProperties(String... associateNames) {
        // Kept as given. getAssociateNames hands out copies.
        this.associateNames = associateNames;
        for (String name : associateNames) {
            // The text before the first underscore names the section, so "home_world" gives
            // section "home". A name with no underscore, or one that starts with it, adds no
            // section.
            int split = name.indexOf('_');
            if (split > 0) inlinedSections.add(name.substring(0, split));
        }
    }

    /**
     * The columns of a location (world, coordinates and direction) kept in the section of the given name.
     */
    public static String[] ofLocation(String name) {
        return columnsOf(name, "world", "x", "y", "z", "yaw", "pitch");
    }

    /**
     * The columns of a block location (world and block coordinates) kept in the section of the given name.
     */
    public static String[] ofSimpleLocation(String name) {
        return columnsOf(name, "world", "x", "y", "z");
    }

    private static String[] columnsOf(String name, String... keys) {
        // For example, ofLocation("home") gives home_world, home_x, home_y, home_z, home_yaw and
        // home_pitch.
        return Arrays.stream(keys).map(key -> name + '_' + key).toArray(String[]::new);
    }

    public String[] getAssociateNames() {
        return associateNames.clone();
    }

    /**
     * The sections whose values are kept in columns of their own instead of one JSON column.
     */
    public Set<String> getInlinedSections() {
        // A read-only view. The set is filled only by the constructor.
        return Collections.unmodifiableSet(inlinedSections);
    }
}

package org.renvaro.data.database.dataprovider;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.server.location.Location;

/**
 * A section of named values. A null value is written as an absent one. As a {@link DataSetter} it writes a single
 * value into the slot it stands for instead (see {@link #get(String)}).
 */
public interface SectionableDataSetter extends DataSetter {
    void setString(String key, String value);

    void setInt(String key, int value);

    void setLong(String key, long value);

    void setDouble(String key, double value);

    void setBoolean(String key, boolean value);

    void setUUID(String key, UUID value);

    /**
     * Creates a new empty section under the key, replacing what was there.
     */
    SectionableDataSetter createSection(String key);

    /**
     * The slot under the key: whatever is written to it (a section's values, a map or a collection) goes there.
     */
    SectionableDataSetter get(String key);

    /**
     * Writes every entry of the map into this section, each key set by the handler on the given {@link MappedIdSetter}.
     */
    <K, V> void setMap(Map<K, V> map, MapEntryWriter<K, V> handler);

    /**
     * Makes this slot a list: each element is written by the handler into its own slot.
     */
    <E> void setCollection(Collection<E> collection, BiConsumer<SectionCreatableDataSetter, E> handler);

    @FunctionalInterface
    interface MapEntryWriter<K, V> {
        /**
         * Must set a key on the setter. The value is written through setter.getValueProvider().
         */
        void write(K key, MappedIdSetter setter, V value);
    }

    /**
     * Writes the block location as a section of world, x, y and z; nothing if it's null.
     */
    default void setSimpleLocation(String key, SimpleLocation location) {
        // Nothing is written, so a value already under the key is kept.
        if (location == null) return;
        // Replaces what was under the key.
        SectionableDataSetter section = createSection(key);
        section.setString("world", location.getWorld());
        section.setInt("x", location.getX());
        section.setInt("y", location.getY());
        section.setInt("z", location.getZ());
    }

    /**
     * Writes the location as a section of world, x, y, z, yaw and pitch; nothing if it's null.
     */
    default void setLocation(String key, Location location) {
        if (location == null) return;
        SectionableDataSetter section = createSection(key);
        // Only the world's name is kept. asLocation finds the world on the server by that name.
        section.setString("world", location.getWorld().getName());
        section.setDouble("x", location.getX());
        section.setDouble("y", location.getY());
        section.setDouble("z", location.getZ());
        section.setDouble("yaw", location.getYaw());
        section.setDouble("pitch", location.getPitch());
    }
}

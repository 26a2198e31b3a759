package org.renvaro.data.database.dataprovider;

import java.util.Collection;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.server.location.Location;

/**
 * A stored value that may be a single value, a section of named values or a collection. Reading a missing value
 * gives null (0 and false for primitives), an empty section, map or collection.
 */
public interface SectionableDataGetter extends DataGetter {
    /**
     * The value under the key of this section.
     */
    SectionableDataGetter get(String key);

    /**
     * This value read as a section.
     */
    SectionableDataGetter asSection();

    /**
     * The value, or the default when it's missing.
     */
    String asString(Supplier<String> defaultValue);

    default String getString(String key) {
        return get(key).asString();
    }

    default int getInt(String key) {
        return get(key).asInt();
    }

    default long getLong(String key) {
        return get(key).asLong();
    }

    default double getDouble(String key) {
        return get(key).asDouble();
    }

    /**
     * Reads every entry of this section into the given map through the handler, and returns the map.
     */
    <M extends Map<?, ?>> M asMap(M map, MapEntryReader<M> handler);

    /**
     * Reads every element of this collection into the given collection through the handler, and returns it.
     */
    <C extends Collection<?>> C asCollection(C collection, BiConsumer<C, SectionableDataGetter> handler);

    @FunctionalInterface
    interface MapEntryReader<M> {
        void read(M map, DataGetter key, SectionableDataGetter value);
    }

    /**
     * Reads a chunk written by {@link DataSetter#setSimpleChunkLocation(SimpleChunkLocation)}.
     *
     * @return null if the value is missing.
     * @throws IllegalArgumentException if it isn't of the form {@code world,x,z}.
     */
    default SimpleChunkLocation asSimpleChunkLocation() {
        String text = asString();
        if (text == null) return null;
        // The last two commas split off x and z, so a world name may itself contain commas:
        // "a,b,3,-7" reads as world "a,b", x 3 and z -7.
        int zSplit = text.lastIndexOf(',');
        int xSplit = zSplit <= 0 ? -1 : text.lastIndexOf(',', zSplit - 1);
        // Both commas and a non-empty world are required, so "3,4" and ",3,4" both fail.
        if (xSplit <= 0) throw new IllegalArgumentException("Not a chunk location: " + text);
        try {
            return new SimpleChunkLocation(text.substring(0, xSplit),
                    Integer.parseInt(text.substring(xSplit + 1, zSplit).trim()), Integer.parseInt(text.substring(zSplit + 1).trim()));
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Not a chunk location: " + text, ex);
        }
    }

    /**
     * Reads this section as a block location written by {@link SectionableDataSetter#setSimpleLocation(String, SimpleLocation)}.
     *
     * @return null if it has no world.
     */
    default SimpleLocation asSimpleLocation() {
        SectionableDataGetter section = asSection();
        String world = section.getString("world");
        // The world marks whether the location is present. Coordinates in a section without one
        // are never read.
        if (world == null) return null;
        return new SimpleLocation(world, section.getInt("x"), section.getInt("y"), section.getInt("z"));
    }

    /**
     * Reads this section as a location written by {@link SectionableDataSetter#setLocation(String, Location)}.
     *
     * @return null if it has no world, or if the server has no world of that name.
     */
    default Location asLocation() {
        SectionableDataGetter section = asSection();
        String worldName = section.getString("world");
        if (worldName == null) return null;
        // Looked up on the server at read time, so a location in a world that isn't loaded yet
        // reads as null.
        org.bukkit.World world = Bukkit.getWorld(worldName);
        if (world == null) return null;
        return new Location(BukkitAdapter.adapt(world), section.getDouble("x"), section.getDouble("y"), section.getDouble("z"),
                (float) section.getDouble("yaw"), (float) section.getDouble("pitch"));
    }
}

package org.renvaro.data.database.dataprovider;

import java.util.Collection;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * A stored value that may be a single value, a section of named values or a collection. Reading a missing value
 * gives null (0 and false for primitives), an empty section, map or collection.
 */
public interface SectionableDataGetter extends DataGetter {
    /**
     * The value under the key of this section.
     */
    SectionableDataGetter get(String key);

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
}

/*
 * Builds a record as nested LinkedHashMaps and ArrayLists, so key order follows write order. Each
 * setter either owns a section map or wraps a slot callback that stores a value into its parent: a
 * map key, a list index or the map entry being written. A slot's section is made lazily on the
 * first keyed write and handed to the slot at that point, so a get(key) that is never written to
 * leaves nothing in the parent. Writing to a slot again replaces what it held.
 */
package org.renvaro.data.database.dataprovider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Writes a record as a tree of plain values: strings, numbers, booleans, {@code Map<String, Object>} sections and
 * {@code List<Object>} collections (a UUID is kept as its text). Every store turns such a tree into its own form.
 * <p>
 * A setter stands either for a section (the record itself, or one made by {@link #createSection(String)}) or for a
 * slot (a key of a section, a map value, a collection element) that becomes whatever is first written to it.
 */
public class MapDataSetter implements SectionableDataSetter, SectionCreatableDataSetter {
    /**
     * Receives a single value, list or new section written to this setter; for a root setter it
     * throws, since a section cannot be replaced by a single value.
     */
    private final Consumer<Object> slot;
    /**
     * Null for a slot setter until its first keyed write creates it.
     */
    private Map<String, Object> section;

    /**
     * A setter writing into the given section.
     */
    public MapDataSetter(Map<String, Object> section) {
        this.section = Objects.requireNonNull(section);
        this.slot = value -> {
            throw new IllegalStateException("A section cannot hold a single value: " + value);
        };
    }

    private MapDataSetter(Consumer<Object> slot) {
        this.slot = slot;
    }

    private Map<String, Object> section() {
        // Example: get("home").setInt("x", 1) creates {x=1} here and passes it to the slot, which
        // puts it under "home" in the parent.
        if (section == null) {
            section = new LinkedHashMap<>();
            slot.accept(section);
        }
        return section;
    }

    private void put(String key, Object value) {
        // A null value removes the key, so a null value and an absent one are stored the same way.
        if (value == null) section().remove(key);
        else section().put(key, value);
    }

    @Override
    public void setString(String key, String value) {
        put(key, value);
    }

    @Override
    public void setInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void setLong(String key, long value) {
        put(key, value);
    }

    @Override
    public void setDouble(String key, double value) {
        put(key, value);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void setUUID(String key, UUID value) {
        put(key, value == null ? null : value.toString());
    }

    @Override
    public SectionableDataSetter createSection(String key) {
        Map<String, Object> child = new LinkedHashMap<>();
        section().put(key, child);
        return new MapDataSetter(child);
    }

    @Override
    public SectionableDataSetter get(String key) {
        // Through put, a null written to this slot removes the key from the parent.
        return new MapDataSetter(value -> put(key, value));
    }

    @Override
    public <K, V> void setMap(Map<K, V> map, MapEntryWriter<K, V> handler) {
        Map<String, Object> target = section();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            Entry written = new Entry();
            handler.write(entry.getKey(), written, entry.getValue());
            // A handler must set a key; an entry whose handler writes no value is left out.
            if (written.key == null)
                throw new IllegalStateException("No key was set for map entry " + entry.getKey() + '=' + entry.getValue());
            if (written.value != null) target.put(written.key, written.value);
        }
    }

    @Override
    public <E> void setCollection(Collection<E> collection, BiConsumer<SectionCreatableDataSetter, E> handler) {
        List<Object> list = new ArrayList<>(collection.size());
        for (E element : collection) {
            int index = list.size();
            // The null placeholder keeps the index valid for list.set and keeps elements in order;
            // an element the handler doesn't write stays null.
            list.add(null);
            handler.accept(new MapDataSetter(value -> list.set(index, value)), element);
        }
        // The list is handed over only after all elements are written; on a root setter this
        // throws.
        slot.accept(list);
    }

    @Override
    public SectionableDataSetter createSection() {
        Map<String, Object> child = new LinkedHashMap<>();
        slot.accept(child);
        return new MapDataSetter(child);
    }

    @Override
    public void setString(String value) {
        slot.accept(value);
    }

    @Override
    public void setInt(int value) {
        slot.accept(value);
    }

    @Override
    public void setLong(long value) {
        slot.accept(value);
    }

    @Override
    public void setDouble(double value) {
        slot.accept(value);
    }

    @Override
    public void setBoolean(boolean value) {
        slot.accept(value);
    }

    @Override
    public void setUUID(UUID value) {
        slot.accept(value == null ? null : value.toString());
    }

    private static final class Entry implements MappedIdSetter {
        private String key;
        private Object value;

        @Override
        public void setString(String key) {
            this.key = key;
        }

        @Override
        public void setInt(int key) {
            // Integer keys become text, e.g. 3 becomes "3", because section keys are strings.
            this.key = Integer.toString(key);
        }

        @Override
        public void setUUID(UUID key) {
            this.key = key.toString();
        }

        @Override
        public SectionCreatableDataSetter getValueProvider() {
            return new MapDataSetter(value -> this.value = value);
        }
    }
}

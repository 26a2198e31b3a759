package org.renvaro.data.database.nbt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.renvaro.data.database.dataprovider.MapDataGetter;
import org.renvaro.nbt.tag.NBTTag;

/**
 * Reads data stored in an NBT tag (e.g. the building data an item carries) like any other record: a compound is a
 * section, its entries the values under their names.
 */
public class NBTElementDataProvider extends MapDataGetter {
    public NBTElementDataProvider(NBTTag<?> element) {
        super(plain(element));
    }

    /** The tag's value with every nested tag replaced by its own value. */
    private static Object plain(Object value) {
        // A tag's value may itself be a tag, so unwrapping repeats until a non-tag value is
        // reached.
        if (value instanceof NBTTag) return plain(((NBTTag<?>) value).value());
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become strings. LinkedHashMap keeps the compound's entry order.
                map.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            // Every collection comes out as a list, with each element unwrapped the same way.
            for (Object element : (Collection<?>) value) list.add(plain(element));
            return list;
        }
        // Anything else, such as numbers, strings and arrays, is returned as it is.
        return value;
    }
}

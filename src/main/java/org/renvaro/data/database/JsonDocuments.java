/*
 * Converts nested maps, iterables and scalar values into Gson trees for JSON text, and parses JSON
 * text back into LinkedHashMaps, ArrayLists, Booleans, Longs, Doubles and Strings. toJson and
 * fromJson are the only entry points, and each walks the tree recursively through toElement or
 * fromElement. The two Gson instances are built once and shared, and they differ only in pretty
 * printing.
 */
package org.renvaro.data.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Turns a stored record (maps of strings, numbers, booleans, maps and lists) into JSON text and back. Whole numbers
 * are read back as {@code Long}, others as {@code Double}.
 */
public final class JsonDocuments {
    /**
     * serializeSpecialFloatingPointValues lets NaN and infinite doubles be written, where Gson
     * would otherwise throw.
     */
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    private static final Gson PRETTY_GSON = new GsonBuilder().serializeSpecialFloatingPointValues().setPrettyPrinting().create();

    private JsonDocuments() {}

    public static String toJson(Object value, boolean pretty) {
        return (pretty ? PRETTY_GSON : GSON).toJson(toElement(value));
    }

    /**
     * @throws com.google.gson.JsonParseException if the text isn't valid JSON.
     */
    public static Object fromJson(String json) {
        return fromElement(JsonParser.parseString(json));
    }

    private static JsonElement toElement(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become text through String.valueOf, so a null key is written as null, and
                // keys that are equal as text overwrite each other, with the later one winning.
                object.add(String.valueOf(entry.getKey()), toElement(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Iterable) {
            JsonArray array = new JsonArray();
            for (Object element : (Iterable<?>) value) array.add(toElement(element));
            return array;
        }
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        // Any other value, such as an enum or a UUID, is written as its toString text and is read
        // back as a String.
        return new JsonPrimitive(value.toString());
    }

    private static Object fromElement(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), fromElement(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) list.add(fromElement(item));
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            // Only plain integer text is tried as a long: 42 gives Long 42, while 4.0 or 1e3 fall
            // through to a Double.
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                try {
                    return Long.parseLong(text);
                } catch (NumberFormatException ignored) {
                    // too large for a long
                }
            }
            // Integers outside the long range, for example 9223372036854775808, end up here and
            // lose precision as a double.
            return primitive.getAsDouble();
        }
        return primitive.getAsString();
    }
}

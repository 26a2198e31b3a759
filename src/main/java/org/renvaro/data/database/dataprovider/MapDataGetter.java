/*
 * Reads values out of a plain tree of maps, lists, strings, numbers and booleans, one node per
 * getter. get and asSection step into a section, while asMap and asCollection wrap each entry or
 * element in a new getter and hand it to the caller's handler. Text that starts with "{" or "[" is
 * parsed as JSON only when it is read as a section or collection, and the parsed tree then
 * replaces the text in this getter. Number and boolean reads also accept their text forms.
 */
package org.renvaro.data.database.dataprovider;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.renvaro.data.database.JsonDocuments;

/**
 * Reads a record written by {@link MapDataSetter}. A section or a collection may also be given as its JSON text (as
 * an SQL column keeps it): it is read as JSON when it is used as one.
 */
public class MapDataGetter implements SectionableDataGetter {
    /**
     * Not final because parsedIfText swaps stored JSON text for its parsed tree, so later reads
     * reuse that tree without parsing again.
     */
    private Object value;

    public MapDataGetter(Object value) {
        this.value = value;
    }

    /**
     * Text is parsed only when its first non-blank char matches the expected bracket; otherwise
     * the value is returned unchanged for the caller's type check, so "[1]" read as a section
     * fails there.
     */
    private Object parsedIfText(char opening) {
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (!text.isEmpty() && text.charAt(0) == opening) value = JsonDocuments.fromJson(text);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sectionValue() {
        Object section = parsedIfText('{');
        // A missing section reads as null, which get and asMap treat as empty.
        if (section == null) return null;
        if (section instanceof Map) return (Map<String, Object>) section;
        throw new IllegalStateException("Expected a section, found: " + section);
    }

    private List<?> listValue() {
        Object list = parsedIfText('[');
        if (list == null) return null;
        if (list instanceof List) return (List<?>) list;
        throw new IllegalStateException("Expected a collection, found: " + list);
    }

    /**
     * Whole numbers are tried first: "42" gives Long 42, while "4.5" fails as a long and gives
     * Double 4.5, which asInt then truncates to 4.
     */
    private Number number() {
        if (value == null) return null;
        if (value instanceof Number) return (Number) value;
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException ex) {
                try {
                    return Double.parseDouble(text);
                } catch (NumberFormatException ex2) {
                    throw new IllegalStateException("Expected a number, found: " + text);
                }
            }
        }
        throw new IllegalStateException("Expected a number, found: " + value);
    }

    @Override
    public SectionableDataGetter get(String key) {
        Map<String, Object> section = sectionValue();
        // A missing section or key yields a getter over null, so a chained read such as
        // get("a").get("b").asInt() gives 0 instead of failing.
        return new MapDataGetter(section == null ? null : section.get(key));
    }

    @Override
    public SectionableDataGetter asSection() {
        return new MapDataGetter(sectionValue());
    }

    @Override
    public String asString() {
        if (value == null) return null;
        // A section or collection is rendered back as JSON text, so it can be kept in a single
        // text column.
        if (value instanceof Map || value instanceof List) return JsonDocuments.toJson(value, false);
        return value.toString();
    }

    @Override
    public String asString(Supplier<String> defaultValue) {
        String string = asString();
        return string == null ? defaultValue.get() : string;
    }

    @Override
    public int asInt() {
        Number number = number();
        return number == null ? 0 : number.intValue();
    }

    @Override
    public long asLong() {
        Number number = number();
        return number == null ? 0L : number.longValue();
    }

    @Override
    public double asDouble() {
        Number number = number();
        return number == null ? 0D : number.doubleValue();
    }

    @Override
    public boolean asBoolean() {
        if (value == null) return false;
        if (value instanceof Boolean) return (Boolean) value;
        // SQL stores without a boolean type keep it as 0 or 1
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Only these four texts are accepted, with case ignored for the words; "yes" fails
            // below.
            if (text.equalsIgnoreCase("true") || text.equals("1")) return true;
            if (text.equalsIgnoreCase("false") || text.equals("0")) return false;
        }
        throw new IllegalStateException("Expected a boolean, found: " + value);
    }

    @Override
    public UUID asUUID() {
        String string = asString();
        // UUID.fromString throws IllegalArgumentException on text that isn't a UUID.
        return string == null ? null : UUID.fromString(string);
    }

    @Override
    public <M extends Map<?, ?>> M asMap(M map, MapEntryReader<M> handler) {
        Map<String, Object> section = sectionValue();
        if (section != null) {
            for (Map.Entry<String, Object> entry : section.entrySet()) {
                // Keys are wrapped as text getters, so a key "3" can be read as 3 through asInt.
                handler.read(map, new MapDataGetter(entry.getKey()), new MapDataGetter(entry.getValue()));
            }
        }
        return map;
    }

    @Override
    public <C extends Collection<?>> C asCollection(C collection, BiConsumer<C, SectionableDataGetter> handler) {
        List<?> list = listValue();
        if (list != null) {
            // Elements keep their list order, and a null element still reaches the handler as a
            // getter over null.
            for (Object element : list) handler.accept(collection, new MapDataGetter(element));
        }
        return collection;
    }
}

/*
 * Builds a SHOW_ITEM hover event for an ItemStack. The item is first serialized to JSON. When
 * component hovers are supported, that JSON is parsed leniently, and an object with a "components"
 * entry has its SNBT-style values converted to plain JSON and is wrapped in ComponentsShowItem
 * together with its id and count. In every other case, the hover falls back to an Item built from
 * the material key, the amount and the item meta NBT string. Any throwable raised on the component
 * path is rethrown as a RuntimeException that carries the serialized JSON.
 */
package org.renvaro.locale.compiler.pieces.showitem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Item;

import org.bukkit.inventory.ItemStack;
import org.renvaro.ide.DontObfuscate;
import org.renvaro.libs.xseries.reflection.XReflection;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.utils.nms.JsonItemStack;

public final class ChatItem {
    /**
     * Evaluated once at class load. It requires both MessageCompiler.CONTENT and
     * XReflection.supports(21).
     */
    private static final boolean COMPONENTS_SUPPORTED = MessageCompiler.CONTENT && XReflection.supports(21);

    public static HoverEvent constructHoverItem(ItemStack item) {
        String itemJson = JsonItemStack.serialize(item);
        try {
            // Throwable is caught, so errors as well as exceptions surface as a single
            // RuntimeException that includes the JSON.
            return parseComponentsHover(item, itemJson);
        } catch (Throwable ex) {
            throw new RuntimeException("Error while creating hover item from NBT: " + itemJson, ex);
        }
    }

    private static HoverEvent parseComponentsHover(ItemStack item, String json) {
        if (COMPONENTS_SUPPORTED) {
            JsonObject snbt = null;

            try {
                JsonReader reader = new JsonReader(new StringReader(json));
                // Lenient mode lets Gson accept input that strict JSON rejects, such as unquoted
                // names and string values.
                reader.setLenient(true);

                JsonElement parsed = Streams.parse(reader);
                if (!parsed.isJsonNull()) {
                    // Trailing content after the first value is rejected, so only a single
                    // complete document is accepted.
                    if (reader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonSyntaxException("Did not consume the entire document.");
                    }
                }
                // getAsJsonObject throws IllegalStateException for anything but an object,
                // including JSON null. The caller then wraps that exception.
                snbt = parsed.getAsJsonObject();
            } catch (MalformedJsonException | NumberFormatException e) {
                throw new JsonSyntaxException("Failed to create item from: " + json, e);
            } catch (IOException e) {
                throw new JsonIOException("Failed to create item from: " + json, e);
            }

            if (snbt != null) {
                // A missing "id" or "count" entry causes a NullPointerException here, which
                // constructHoverItem wraps.
                String id = snbt.get("id").getAsString();
                int count = snbt.get("count").getAsInt();
                JsonElement components = snbt.get("components");
                // Without "components", control falls through to the basic hover.
                if (components != null) {
                    components = fromMinecraftComponentToJson(components);
                    return new HoverEvent(HoverEvent.Action.SHOW_ITEM, new ComponentsShowItem(id, count, components));
                }
            }
        }

        // Fall back to the item type, amount and meta NBT.
        return createBasicHover(item);
    }

    private static HoverEvent createBasicHover(ItemStack item) {
        // Yields the namespaced key, for example "minecraft:diamond_sword".
        String id = item.getType().getKey().toString();
        int count = item.getAmount();
        try {
            String itemNBT = item.getItemMeta().getAsString();
            // A null or empty meta string produces a hover with no tag.
            ItemTag tag = itemNBT == null || itemNBT.isEmpty() ? null : ItemTag.ofNbt(itemNBT);
            return new HoverEvent(HoverEvent.Action.SHOW_ITEM, new Item(id, count, tag));
        } catch (Exception tag) {
            return new HoverEvent(HoverEvent.Action.SHOW_ITEM, new Item(id, count, null));
        }
    }

    /**
     * Matches SNBT doubles that have a decimal point and a trailing d. For example, "1.5d"
     * captures "1.5", while "2d" does not match because a fraction is required.
     */
    private static final Pattern DOUBLE_VALUE_PATTERN = Pattern.compile("(?<value>\\d+\\.\\d+)d");

    /**
     * Converts Minecraft's SNBT to valid JsonElement.
     *
     * @param element current json element.
     * @return a new json element that is clean from Minecraft's annotations.
     */
    public static JsonElement fromMinecraftComponentToJson(JsonElement element) {
        // Null and JSON null are returned as they are, so the recursion can pass missing values
        // straight through.
        if (element == null || element.isJsonNull()) return element;

        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isString()) {
                String asString = primitive.getAsString();
                // Only the exact strings "1b" and "0b" become booleans. Other byte literals such
                // as "2b" stay strings.
                if ("1b".equals(asString)) return new JsonPrimitive(true);
                if ("0b".equals(asString)) return new JsonPrimitive(false);

                Matcher matcher;
                // matches() requires the whole string to fit the pattern, so "x1.5d" stays a
                // string.
                if ((matcher = DOUBLE_VALUE_PATTERN.matcher(asString)).matches()) {
                    String value = matcher.group("value");
                    double parsed = Double.parseDouble(value);
                    return new JsonPrimitive(parsed);
                }
            }

            // Numbers, booleans and non-matching strings are returned unchanged.
            return element;
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // Objects and arrays are rebuilt into new containers rather than edited in place,
            // converting each child recursively.
            JsonObject converted = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                converted.add(entry.getKey(), fromMinecraftComponentToJson(entry.getValue()));
            }
            return converted;
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            JsonArray converted = new JsonArray();
            for (JsonElement elements : array) {
                JsonElement clean = fromMinecraftComponentToJson(elements);
                converted.add(clean);
            }

            return converted;
        } else return element;
    }

    /**
     * Hover content holding the item id, count and converted component tree. It reports SHOW_ITEM
     * as the action it requires.
     */
    @DontObfuscate
    private static final class ComponentsShowItem extends Content {
        private final String id;
        private final int count;
        private final JsonElement components;

        private ComponentsShowItem(String id, int count, JsonElement components) {
            this.id = id;
            this.count = count;
            this.components = components;
        }

        @Override
        public HoverEvent.Action requiredAction() {
            return HoverEvent.Action.SHOW_ITEM;
        }
    }
}

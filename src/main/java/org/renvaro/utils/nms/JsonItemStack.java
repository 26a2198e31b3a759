package org.renvaro.utils.nms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item stacks as the JSON the server writes for them: {@code {"id":"minecraft:stone","count":1,"components":{...}}},
 * where the data components (the custom name and lore, as chat component JSON) are left out when the item has none.
 */
public final class JsonItemStack {
    private JsonItemStack() {}

    public static String serialize(ItemStack item) {
        JsonObject json = new JsonObject();
        // The namespaced key, e.g. "minecraft:stone".
        json.addProperty("id", item.getType().getKey().toString());
        json.addProperty("count", item.getAmount());

        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            JsonObject components = new JsonObject();
            if (meta.hasDisplayName()) components.add("minecraft:custom_name", text(meta.getDisplayName()));
            if (meta.hasLore()) {
                JsonArray lore = new JsonArray();
                for (String line : meta.getLore()) lore.add(text(line));
                components.add("minecraft:lore", lore);
            }
            // A meta with neither a name nor lore writes no "components" key, so the item reads
            // back without its meta being touched.
            if (components.size() != 0) json.add("components", components);
        }
        return json.toString();
    }

    /**
     * Reads an item written by {@link #serialize(ItemStack)}.
     *
     * @return null for null text.
     * @throws IllegalArgumentException if the item's material is unknown.
     */
    public static ItemStack deserialize(String serialized) {
        if (serialized == null) return null;
        // Text that isn't a JSON object throws here; only null text gives null.
        JsonObject json = JsonParser.parseString(serialized).getAsJsonObject();
        String id = json.get("id").getAsString();
        // Drops the namespace and upper-cases the rest, e.g. "minecraft:oak_log" gives OAK_LOG.
        // Without a colon, indexOf gives -1 and the whole id is used. Any namespace maps to the
        // same material name.
        String name = id.substring(id.indexOf(':') + 1).toUpperCase(Locale.ENGLISH);
        Material material = Material.getMaterial(name);
        if (material == null) throw new IllegalArgumentException("Unknown item: " + id);
        // A missing count means one item.
        ItemStack item = new ItemStack(material, json.has("count") ? json.get("count").getAsInt() : 1);

        JsonObject components = json.has("components") ? json.getAsJsonObject("components") : null;
        if (components != null) {
            ItemMeta meta = item.getItemMeta();
            if (components.has("minecraft:custom_name")) meta.setDisplayName(legacy(components.get("minecraft:custom_name")));
            if (components.has("minecraft:lore")) {
                List<String> lore = new ArrayList<>();
                for (JsonElement line : components.getAsJsonArray("minecraft:lore")) lore.add(legacy(line));
                meta.setLore(lore);
            }
            // Bukkit's getItemMeta hands out a copy, so the edited meta has to be set back.
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Chat component JSON as text with legacy colour codes. */
    private static String legacy(JsonElement json) {
        // Names and lore pass through legacy colour codes both ways, so only what legacy text can
        // express survives a round trip.
        return BaseComponent.toLegacyText(ComponentSerializer.parse(json.toString()));
    }

    /** Text with legacy colour codes as chat component JSON. */
    private static JsonElement text(String legacy) {
        return ComponentSerializer.toJson(TextComponent.fromLegacy(legacy));
    }
}

package org.renvaro.utils.nms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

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
            if (components.size() != 0) json.add("components", components);
        }
        return json.toString();
    }

    /** Text with legacy colour codes as chat component JSON. */
    private static JsonElement text(String legacy) {
        return ComponentSerializer.toJson(TextComponent.fromLegacy(legacy));
    }
}

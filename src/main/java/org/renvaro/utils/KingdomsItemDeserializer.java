package org.renvaro.utils;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.renvaro.utils.config.ConfigSection;

/**
 * Reads an item from a config section onto an item: "material", "amount", "name" and "lore", each
 * only when set; texts are kept as written (compile them with {@link ItemUtil#translate}).
 */
public final class KingdomsItemDeserializer {
    private ItemStack item;
    private ConfigSection section;

    /**
     * The item to change; a copy is changed. Without one, the section must name a material.
     */
    public KingdomsItemDeserializer withItem(ItemStack item) {
        this.item = item;
        return this;
    }

    public KingdomsItemDeserializer withSection(ConfigSection section) {
        this.section = Objects.requireNonNull(section);
        return this;
    }

    public ItemStack deserialize() {
        Objects.requireNonNull(section, "No section to read the item from");
        // Cloned so the given item is left unchanged. With no item, only a material can start one.
        ItemStack result = item == null ? null : item.clone();

        String materialName = section.getString("material");
        if (materialName != null) {
            // Names are upper-cased, so "diamond_sword" matches. An unknown name throws rather
            // than being skipped.
            Material material = Material.getMaterial(materialName.toUpperCase(Locale.ENGLISH));
            if (material == null) throw new IllegalArgumentException("Unknown item material: " + materialName);
            if (result == null) result = new ItemStack(material);
            else result.setType(material);
        }
        // Reached only when no item was given and the section has no "material".
        if (result == null) throw new IllegalArgumentException("No item material in " + section);

        // isSet is used so that a missing amount keeps the item's own.
        if (section.isSet("amount")) result.setAmount(section.getInt("amount"));

        // Changes to the meta reach the item only through setItemMeta below.
        ItemMeta meta = result.getItemMeta();
        String name = section.getString("name");
        if (name != null) meta.setDisplayName(name);
        // isSet is used, so an empty list clears the lore while a missing key keeps it.
        if (section.isSet("lore")) {
            List<String> lore = section.getStringList("lore");
            meta.setLore(lore);
        }
        result.setItemMeta(meta);
        return result;
    }
}

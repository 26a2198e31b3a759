// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): the cross-version material
// names, with only the members that the plug-in calls; each matches the server's Material of the same name.
package org.renvaro.libs.xseries;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public enum XMaterial {
    AIR, CAVE_AIR, VOID_AIR, STONE, DIRT, GRASS_BLOCK, WATER, LAVA, CHEST, DRAGON_EGG,
    WHITE_BANNER, ORANGE_BANNER, MAGENTA_BANNER, LIGHT_BLUE_BANNER, YELLOW_BANNER, LIME_BANNER, PINK_BANNER, GRAY_BANNER,
    LIGHT_GRAY_BANNER, CYAN_BANNER, PURPLE_BANNER, BLUE_BANNER, BROWN_BANNER, GREEN_BANNER, RED_BANNER, BLACK_BANNER,
    WHITE_WALL_BANNER, ORANGE_WALL_BANNER, MAGENTA_WALL_BANNER, LIGHT_BLUE_WALL_BANNER, YELLOW_WALL_BANNER, LIME_WALL_BANNER,
    PINK_WALL_BANNER, GRAY_WALL_BANNER, LIGHT_GRAY_WALL_BANNER, CYAN_WALL_BANNER, PURPLE_WALL_BANNER, BLUE_WALL_BANNER,
    BROWN_WALL_BANNER, GREEN_WALL_BANNER, RED_WALL_BANNER, BLACK_WALL_BANNER,
    SHIELD, BOW, CROSSBOW,
    ANVIL, DISPENSER, DROPPER, FURNACE, CRAFTING_TABLE, ENCHANTING_TABLE, BREWING_STAND, ENDER_CHEST, BEACON, HOPPER,
    SHULKER_BOX, SMITHING_TABLE, BARREL, BLAST_FURNACE, LECTERN, SMOKER, LOOM, CARTOGRAPHY_TABLE, GRINDSTONE, STONECUTTER,
    COMPOSTER,
    TALL_GRASS, SHORT_GRASS,
    PLAYER_HEAD,
    RED_WOOL, STONE_PRESSURE_PLATE,
    LIME_STAINED_GLASS, RED_STAINED_GLASS;

    public static XMaterial matchXMaterial(Material material) {
        // Throws for materials not listed here; XSeries lists every material.
        return valueOf(material.name());
    }

    public static XMaterial matchXMaterial(ItemStack item) {
        return matchXMaterial(item.getType());
    }

    public Material parseMaterial() {
        return Material.getMaterial(name());
    }

    /** The server's material of the same name, or null if it has none. */
    public Material get() {
        return parseMaterial();
    }

    /** The legacy data value of the material: none of these needs one. */
    public byte getData() {
        return 0;
    }

    /** Whether the item is of this material. */
    public boolean isSimilar(ItemStack item) {
        return item != null && item.getType() == parseMaterial();
    }

    /** The material of the name (any case), if there is one. */
    public static java.util.Optional<XMaterial> matchXMaterial(String name) {
        try {
            // Only exact enum names are read here; XSeries also reads legacy names.
            return java.util.Optional.of(valueOf(name.trim().toUpperCase(java.util.Locale.ENGLISH)));
        } catch (IllegalArgumentException e) {
            return java.util.Optional.empty();
        }
    }

    /** Whether the server has this material. */
    public boolean isSupported() {
        return parseMaterial() != null;
    }

    /** One item of this material, or null if the server has no such material. */
    public ItemStack parseItem() {
        Material material = parseMaterial();
        return material == null ? null : new ItemStack(material);
    }

    /** Whether the server's game version is 1.{@code minorNumber} or later. */
    public static boolean supports(int minorNumber) {
        return org.renvaro.libs.xseries.reflection.XReflection.supports(minorNumber);
    }
}

/*
 * Static helpers for banner items: they read an item's pattern list and map banner materials to
 * their dye colour. isBanner just asks whether that colour lookup finds a match.
 */
package org.renvaro.utils;

import java.util.Collections;
import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.renvaro.libs.xseries.XMaterial;

public final class Banners {
    private Banners() {}

    public static List<Pattern> getBannerPatterns(ItemStack item) {
        // An item without meta returns an empty list before the type check, so a non-banner
        // without meta does not throw.
        if (!item.hasItemMeta()) return Collections.emptyList();
        ItemMeta meta = item.getItemMeta();
        // Meta of any other kind is rejected with IllegalArgumentException instead of giving an
        // empty list.
        if (!(meta instanceof BannerMeta))
            throw new IllegalArgumentException("Not a banner: " + item);

        BannerMeta banner = (BannerMeta) meta;
        return banner.getPatterns();
    }

    public static boolean isBanner(ItemStack item) {
        // Standing and wall banners both count, since each banner case in the switch returns a
        // colour.
        return getBannerMaterialColor(XMaterial.matchXMaterial(item)) != null;
    }

    @SuppressWarnings("deprecation")
    public static DyeColor getBannerMaterialColor(XMaterial material) {
        // The floor and wall variants of a colour share one case group, so WHITE_BANNER and
        // WHITE_WALL_BANNER both give WHITE.
        switch (material) {
            case WHITE_BANNER:
            case WHITE_WALL_BANNER:
                return DyeColor.WHITE;
            case ORANGE_BANNER:
            case ORANGE_WALL_BANNER:
                return DyeColor.ORANGE;
            case MAGENTA_BANNER:
            case MAGENTA_WALL_BANNER:
                return DyeColor.MAGENTA;
            case LIGHT_BLUE_BANNER:
            case LIGHT_BLUE_WALL_BANNER:
                return DyeColor.LIGHT_BLUE;
            case YELLOW_BANNER:
            case YELLOW_WALL_BANNER:
                return DyeColor.YELLOW;
            case LIME_BANNER:
            case LIME_WALL_BANNER:
                return DyeColor.LIME;
            case PINK_BANNER:
            case PINK_WALL_BANNER:
                return DyeColor.PINK;
            case GRAY_BANNER:
            case GRAY_WALL_BANNER:
                return DyeColor.GRAY;
            case LIGHT_GRAY_BANNER:
            case LIGHT_GRAY_WALL_BANNER:
                return DyeColor.LIGHT_GRAY;
            case CYAN_BANNER:
            case CYAN_WALL_BANNER:
                return DyeColor.CYAN;
            case PURPLE_BANNER:
            case PURPLE_WALL_BANNER:
                return DyeColor.PURPLE;
            case BLUE_BANNER:
            case BLUE_WALL_BANNER:
                return DyeColor.BLUE;
            case BROWN_BANNER:
            case BROWN_WALL_BANNER:
                return DyeColor.BROWN;
            case GREEN_BANNER:
            case GREEN_WALL_BANNER:
                return DyeColor.GREEN;
            case RED_BANNER:
            case RED_WALL_BANNER:
                return DyeColor.RED;
            case BLACK_BANNER:
            case BLACK_WALL_BANNER:
                return DyeColor.BLACK;
            default:
                // Any material outside the sixteen colour pairs, including non-banners, returns
                // null, which isBanner reads as not a banner.
                return null;
        }
    }
}

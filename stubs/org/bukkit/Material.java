// Stand-in for the game server's API (Bukkit): the materials that the plug-in and the stand-in server name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, DIRT, GRASS_BLOCK, WATER, LAVA, CHEST, DRAGON_EGG,
    WHITE_BANNER, ORANGE_BANNER, MAGENTA_BANNER, LIGHT_BLUE_BANNER, YELLOW_BANNER, LIME_BANNER, PINK_BANNER, GRAY_BANNER,
    LIGHT_GRAY_BANNER, CYAN_BANNER, PURPLE_BANNER, BLUE_BANNER, BROWN_BANNER, GREEN_BANNER, RED_BANNER, BLACK_BANNER,
    WHITE_WALL_BANNER, ORANGE_WALL_BANNER, MAGENTA_WALL_BANNER, LIGHT_BLUE_WALL_BANNER, YELLOW_WALL_BANNER, LIME_WALL_BANNER,
    PINK_WALL_BANNER, GRAY_WALL_BANNER, LIGHT_GRAY_WALL_BANNER, CYAN_WALL_BANNER, PURPLE_WALL_BANNER, BLUE_WALL_BANNER,
    BROWN_WALL_BANNER, GREEN_WALL_BANNER, RED_WALL_BANNER, BLACK_WALL_BANNER,
    PAPER, ARROW, BARRIER, BOOK, PLAYER_HEAD, EMERALD, GRAY_STAINED_GLASS_PANE,
    WHITE_STAINED_GLASS, LIME_STAINED_GLASS, GREEN_STAINED_GLASS, YELLOW_STAINED_GLASS, RED_STAINED_GLASS, BLUE_STAINED_GLASS,
    LIGHT_BLUE_STAINED_GLASS,
    BEACON, DISPENSER,
    HOPPER, LECTERN, STONE_PRESSURE_PLATE;

    public boolean isAir() {return this == AIR || this == CAVE_AIR || this == VOID_AIR;}

    /**
     * Always true here; Bukkit gives false for item-only materials such as PAPER or ARROW.
     */
    public boolean isBlock() {return true;}

    public static Material getMaterial(String name) {
        try {
            // Upper-cases first; Bukkit's getMaterial needs the exact enum name.
            return valueOf(name.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public NamespacedKey getKey() {return NamespacedKey.minecraft(name().toLowerCase(Locale.ENGLISH));}

    public org.bukkit.block.data.BlockData createBlockData() {return Bukkit.createBlockData(this);}

    /** Whether the item can be eaten; none of the materials the stand-in names can. */
    public boolean isEdible() {return false;}

    /** Whether the block stops entities and shots. */
    public boolean isSolid() {
        switch (this) {
            case STONE: case DIRT: case GRASS_BLOCK: case CHEST: case DRAGON_EGG: case BARRIER: case GRAY_STAINED_GLASS_PANE:
            case BEACON: case DISPENSER:
                return true;
            default:
                return false;
        }
    }

    /** How much damage an item of this material takes before it breaks; 0 for the stand-in's materials, none of which wears out. */
    public short getMaxDurability() {return 0;}
}

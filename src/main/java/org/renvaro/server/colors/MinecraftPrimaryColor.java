package org.renvaro.server.colors;

/**
 * The sixteen colours that dyes and coloured blocks come in.
 */
public enum MinecraftPrimaryColor {
    /**
     * Same order as the game's dye colours; reordering changes every ordinal().
     */
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY,
    LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK
}

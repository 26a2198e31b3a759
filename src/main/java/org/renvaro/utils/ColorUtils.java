package org.renvaro.utils;

import java.awt.Color;

public final class ColorUtils {
    private ColorUtils() {}

    /**
     * The colour as {@code rrggbb} in lower case, without a leading {@code #}.
     */
    public static String toHexString(Color color) {
        // The mask drops the alpha byte, and %06x pads with zeros: pure blue gives 0000ff.
        return String.format("%06x", color.getRGB() & 0xFFFFFF);
    }

    /**
     * The colour's hue in degrees (0-359), saturation and brightness in percent (0-100).
     */
    public static int[] getHSB(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // % 360 wraps a hue that rounds up to 360 back to 0. For example, a hue of 0.9995 gives 0.
        return new int[]{Math.round(hsb[0] * 360) % 360, Math.round(hsb[1] * 100), Math.round(hsb[2] * 100)};
    }

    /**
     * The colour the game shows for a legacy colour code; null for a format code or reset.
     */
    public static Color legacyColorToAwt(org.bukkit.ChatColor color) {
        return color.isColor() ? color.asBungee().getColor() : null;
    }
}

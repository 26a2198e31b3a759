package org.renvaro.utils;

import org.bukkit.entity.Player;

/**
 * The compass points players face.
 */
public final class Compass {
    /**
     * The eight points by yaw, from 0 (south) turning west.
     */
    private static final String[] POINTS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};

    private Compass() {}

    /**
     * The point of the compass the player faces, one of the eight (N, NE, E...).
     */
    public static String translateCardinalDirection(Player player) {
        // The double modulo brings negative yaws into 0 to 360, e.g. -90 becomes 270.
        float degrees = ((player.getLocation().getYaw() % 360) + 360) % 360;
        // Adding 22.5 centres each 45-degree slice on its point. For example, 350 gives index 8,
        // which wraps to 0 (S).
        int index = (int) Math.floor((degrees + 22.5) / 45) % 8;
        return POINTS[index];
    }
}

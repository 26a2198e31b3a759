// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): cross-version biome names, with
// only the members that the plug-in calls; each matches the server's Biome of the same name.
package org.renvaro.libs.xseries;

import org.bukkit.block.Biome;

public enum XBiome {
    PLAINS, FOREST, DESERT, OCEAN, RIVER, TAIGA, SWAMP, JUNGLE, SAVANNA, BADLANDS, SNOWY_PLAINS;

    /** The cross-version name of the server's biome. */
    public static XBiome of(Biome biome) {
        return valueOf(biome.name());
    }
}

// Stand-in for the game server's API (Bukkit): the biomes of the world that the plug-in names.
package org.bukkit.block;

public enum Biome {PLAINS, FOREST, DESERT, OCEAN, RIVER, TAIGA, SWAMP, JUNGLE, SAVANNA, BADLANDS, SNOWY_PLAINS}

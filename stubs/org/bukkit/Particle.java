// Stand-in for the game server's API (Bukkit): the kinds of particles the plug-in shows (names of both older and
// newer servers).
package org.bukkit;

public enum Particle {
    FLAME, BLOCK, HAPPY_VILLAGER, SPELL_WITCH
}

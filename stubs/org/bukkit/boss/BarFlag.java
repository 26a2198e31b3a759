// Stand-in for the game server's API (Bukkit): the effects a boss bar may add.
package org.bukkit.boss;

public enum BarFlag {
    DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG
}

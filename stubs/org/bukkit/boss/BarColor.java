// Stand-in for the game server's API (Bukkit): the colours of a boss bar.
package org.bukkit.boss;

public enum BarColor {
    PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}

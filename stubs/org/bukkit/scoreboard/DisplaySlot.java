// Stand-in for the game server's API (Bukkit): where an objective of a scoreboard is shown.
package org.bukkit.scoreboard;

public enum DisplaySlot {BELOW_NAME, PLAYER_LIST, SIDEBAR}

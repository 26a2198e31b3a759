// Stand-in for the game server's API (Bukkit): makes scoreboards.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    /** The scoreboard that players see unless given another. */
    Scoreboard getMainScoreboard();

    Scoreboard getNewScoreboard();
}

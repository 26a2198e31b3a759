// Stand-in for the game server's API (Bukkit): the score of an entry in an objective.
package org.bukkit.scoreboard;

public interface Score {
    void setScore(int score);
}

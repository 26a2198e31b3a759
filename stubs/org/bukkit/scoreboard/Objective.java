// Stand-in for the game server's API (Bukkit): an objective of a scoreboard, with a score per entry.
package org.bukkit.scoreboard;

public interface Objective {
    void setDisplaySlot(DisplaySlot slot);

    void setDisplayName(String displayName);

    Score getScore(String entry);
}

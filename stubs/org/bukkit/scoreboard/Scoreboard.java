// Stand-in for the game server's API (Bukkit): objectives and teams shown to the players given it.
package org.bukkit.scoreboard;

public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria, String displayName);

    Team registerNewTeam(String name);

    /** The team, or null. */
    Team getTeam(String name);

    /** Removes the entry's scores of every objective. */
    void resetScores(String entry);
}

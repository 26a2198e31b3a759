// Stand-in for the game server's API (Bukkit): a team of a scoreboard, whose prefix is shown before its
// entries.
package org.bukkit.scoreboard;

public interface Team {
    void addEntry(String entry);

    void setPrefix(String prefix);

    void unregister();
}

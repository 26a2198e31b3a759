// Stand-in for the game server's API (Bukkit): how a player plays (whether they can be hurt, fly, build freely).
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}

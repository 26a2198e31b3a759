// Stand-in for the game server's API (Bukkit): an online player, implemented by standin.server.StandInPlayer.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    boolean performCommand(String command);
}

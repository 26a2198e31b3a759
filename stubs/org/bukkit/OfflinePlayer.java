// Stand-in for the game server's API (Bukkit): a player who may be offline.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
    boolean hasPlayedBefore();
    Player getPlayer();
    boolean isOp();
    void setOp(boolean op);
}

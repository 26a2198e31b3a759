// Stand-in for the game server's API (Bukkit): a world, its blocks kept in memory by the stand-in server.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public interface World {
    String getName();
    UUID getUID();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    List<Player> getPlayers();
    int getMinHeight();
    int getMaxHeight();

    /** The chunk at the chunk coordinates, loaded if it wasn't. */
    Chunk getChunkAt(int x, int z);
}

// Stand-in for the game server's API (Bukkit): a chunk of a world, 16 by 16 blocks.
package org.bukkit;

public interface Chunk {
    World getWorld();

    int getX();

    int getZ();
}

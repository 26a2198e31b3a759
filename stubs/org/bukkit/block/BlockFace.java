// Stand-in for the game server's API (Bukkit): the directions a block can face.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}

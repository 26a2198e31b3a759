// Stand-in for the game server's API (Bukkit): the directions a block can face.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN, SELF;

    /** The step along x of one block in this direction. */
    public int getModX() {return this == EAST ? 1 : this == WEST ? -1 : 0;}

    /** The step along y of one block in this direction. */
    public int getModY() {return this == UP ? 1 : this == DOWN ? -1 : 0;}

    /** The step along z of one block in this direction. */
    public int getModZ() {return this == SOUTH ? 1 : this == NORTH ? -1 : 0;}
}

// Stand-in for the game server's API (Bukkit): the material and states of a block.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.BlockState;

public interface BlockData extends Cloneable {
    Material getMaterial();

    BlockData clone();

    /** A block state holding this data, not placed in any world. */
    BlockState createBlockState();
}

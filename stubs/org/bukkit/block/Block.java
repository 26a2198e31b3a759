// Stand-in for the game server's API (Bukkit): one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    Material getType();
    void setType(Material type);

    /** The neighbouring block in the direction. */
    default Block getRelative(BlockFace face) {
        return getWorld().getBlockAt(getX() + face.getModX(), getY() + face.getModY(), getZ() + face.getModZ());
    }

    /** The block's data; the stand-in world keeps only materials, so its states are the defaults. */
    default org.bukkit.block.data.BlockData getBlockData() {return getType().createBlockData();}

    /** Sets the block's material from the data (the stand-in world keeps only materials). */
    default void setBlockData(org.bukkit.block.data.BlockData data) {setType(data.getMaterial());}

    /** The block the distance away in the direction. */
    default Block getRelative(BlockFace face, int distance) {
        return getWorld().getBlockAt(getX() + face.getModX() * distance, getY() + face.getModY() * distance, getZ() + face.getModZ() * distance);
    }

    /** The block's state; a chest's is a {@link Chest} holding its items. */
    BlockState getState();
}

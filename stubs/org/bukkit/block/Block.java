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
    /**
     * The block's collision box; the stand-in world keeps only materials, so air has an empty box and any other
     * block fills its whole space.
     */
    default org.bukkit.util.BoundingBox getBoundingBox() {
        return getType().isAir()
                ? new org.bukkit.util.BoundingBox(getX(), getY(), getZ(), getX(), getY(), getZ())
                : new org.bukkit.util.BoundingBox(getX(), getY(), getZ(), getX() + 1, getY() + 1, getZ() + 1);
    }

    /** The legacy data value of the block; the stand-in world keeps only materials, so it is 0. */
    @Deprecated
    default byte getData() {return 0;}

    /** The biome of the block; the stand-in world keeps only materials, so every block is in plains. */
    default Biome getBiome() {return Biome.PLAINS;}

    /** The block's state; a chest's is a {@link Chest} holding its items. */
    BlockState getState();
}

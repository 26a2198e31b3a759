package org.renvaro.managers.land;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * Finds the blocks that rest on a block, and would lose their support if it were broken.
 */
public final class SupportBlockFinder {
    private SupportBlockFinder() {}

    /**
     * The block on top of the block, when it is not air.
     */
    public static List<Block> getSupportedBlocks(Block block) {
        // Only the block straight above counts; blocks hanging on a side or below are not
        // returned.
        Block above = block.getRelative(BlockFace.UP);
        return above.getType().isAir() ? List.of() : List.of(above);
    }
}

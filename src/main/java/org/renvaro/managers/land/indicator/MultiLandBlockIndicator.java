package org.renvaro.managers.land.indicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.scheduler.ScheduledTask;
import org.renvaro.utils.PlayerUtils;

/**
 * Represents a land indicator that can have multiple
 * chunks and lands pre-loaded.
 *
 * Use {@link #append(Collection)} to add blocks.
 **/
public class MultiLandBlockIndicator extends LandIndicator {
    /**
     * Each appended collection stays its own group, and end() resends the groups in the order they
     * were appended.
     */
    private final Collection<Collection<Block>> blockGroups = new ArrayList<>();

    public MultiLandBlockIndicator(Player player, ScheduledTask autoEndTask) {
        super(player, autoEndTask);
    }

    public Collection<Collection<Block>> getBlocks() {
        // The outer collection is read-only, but the inner groups are the same collections that
        // were appended.
        return Collections.unmodifiableCollection(blockGroups);
    }

    /**
     * Appends land blocks to the indicator display list
     */
    public MultiLandBlockIndicator append(Collection<Block> blocks) {
        // Null groups are rejected so end() never loops over a null group. Null blocks inside a
        // group are allowed and stop that group.
        Objects.requireNonNull(blocks, "Cannot add null blocks collection");
        this.blockGroups.add(blocks);
        return this;
    }

    /**
     * Appends a chunk indicator to the indicator display list.
     */
    public MultiLandBlockIndicator append(SimpleChunkLocation location, String material) {
        this.append(LandVisualizer.build(player, location.toChunk(), material));
        return this;
    }

    /**
     * Ends this indicator.
     * Restores all blocks for the player.
     */
    @Override
    public void end() {
        // The parent's end logic runs before any block is resent.
        super.end();

        for (var group : blockGroups) {
            // A null entry ends the group.
            for (Block blockToSend : group) {
                if (blockToSend == null) break;
                PlayerUtils.sendBlockChange(player, blockToSend);
            }
        }
    }
}

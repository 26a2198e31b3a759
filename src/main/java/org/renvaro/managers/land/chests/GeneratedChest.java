package org.renvaro.managers.land.chests;

import java.util.Objects;

import org.bukkit.block.Block;

/**
 * A chest placed for an invasion, with the settings it was filled by.
 */
public final class GeneratedChest {
    private final Block chestBlock;
    private final ChestSettings settings;

    public GeneratedChest(Block chestBlock, ChestSettings settings) {
        // Both are required, so a null fails here and not when the chest is used.
        this.chestBlock = Objects.requireNonNull(chestBlock);
        this.settings = Objects.requireNonNull(settings);
    }

    public Block getChestBlock() {
        return chestBlock;
    }

    public ChestSettings getSettings() {
        return settings;
    }
}

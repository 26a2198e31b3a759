package org.renvaro.constants.land.building.info;

import org.renvaro.constants.land.building.info.block.BlockInfo;

/**
 * One block of a construction's grid: the block that is there now and the one the building needs.
 */
public final class BuildingConstructionValidation {
    /**
     * Both are kept as given and never change after construction.
     */
    private final BlockInfo actualBlock;
    private final BlockInfo expectedBlock;

    public BuildingConstructionValidation(BlockInfo actualBlock, BlockInfo expectedBlock) {
        this.actualBlock = actualBlock;
        this.expectedBlock = expectedBlock;
    }

    public BlockInfo getActualBlock() {
        return actualBlock;
    }

    public BlockInfo getExpectedBlock() {
        return expectedBlock;
    }
}

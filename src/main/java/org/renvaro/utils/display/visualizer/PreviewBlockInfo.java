package org.renvaro.utils.display.visualizer;

import java.awt.Color;
import java.util.Objects;

import org.renvaro.constants.land.building.info.block.BlockInfo;

/**
 * One block of a preview: the block that is there now (shown again when the preview ends) and the
 * colour the preview marks it with.
 */
public final class PreviewBlockInfo {
    private final BlockInfo original;
    private final Color color;

    public PreviewBlockInfo(BlockInfo original, Color color) {
        // Both are required; a null throws NullPointerException here.
        this.original = Objects.requireNonNull(original);
        this.color = Objects.requireNonNull(color);
    }

    public BlockInfo getOriginal() {
        return original;
    }

    public Color getColor() {
        return color;
    }
}

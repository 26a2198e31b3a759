// Stand-in for the game server's API (Bukkit): an entity that only shows something (a block, an item
// or text).
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    Billboard getBillboard();

    void setBillboard(Billboard billboard);

    /** Which axes the display turns on to face the viewer. */
    enum Billboard {FIXED, VERTICAL, HORIZONTAL, CENTER}

    /** How far away the display is seen, as a share of the default distance. */
    void setViewRange(float range);

    /** The ticks to wait before changes of the transformation are interpolated. */
    void setInterpolationDelay(int ticks);
    /** The ticks over which changes of the transformation are interpolated. */
    void setInterpolationDuration(int ticks);
    void setBrightness(Brightness brightness);
    /** The height of the display's culling box (0 for none). */
    void setDisplayHeight(float height);
    /** The width of the display's culling box (0 for none). */
    void setDisplayWidth(float width);

    /** The block light and sky light (0-15) a display is drawn with. */
    final class Brightness {
        private final int blockLight, skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15)
                throw new IllegalArgumentException("Light levels must be 0-15: " + blockLight + ", " + skyLight);
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }

        public int getBlockLight() {return blockLight;}
        public int getSkyLight() {return skyLight;}
    }
}

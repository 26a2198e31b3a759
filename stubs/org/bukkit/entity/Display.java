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
}

package org.renvaro.utils.blocktransformation;

import org.bukkit.Location;

/**
 * A change made to the block at a location that can be applied and taken back.
 */
public abstract class BlockTransformation {
    /**
     * The location of the block that both directions of apply act on; it is fixed for the
     * transformation's life.
     */
    private final Location location;

    protected BlockTransformation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Applies the change, or takes it back when {@code back} is true.
     */
    public abstract void apply(boolean back);
}

package org.renvaro.utils.display.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.renvaro.managers.holograms.GroupedHologram;

/**
 * A model that shows the texts of grouped holograms, each at its offset from the origin.
 */
public abstract class HologramVisualModel extends EntityVisualModel {
    protected final List<GroupedHologram> holograms;

    protected HologramVisualModel(Collection<GroupedHologram> holograms) {
        // A copy keeps the order fixed for the index-based pairing in the subclasses.
        this.holograms = new ArrayList<>(holograms);
    }

    protected static org.bukkit.Location at(org.bukkit.Location origin, GroupedHologram hologram) {
        // The offset is added to a clone, so the given origin is left unchanged.
        return origin.clone().add(hologram.getOffset().getX(), hologram.getOffset().getY(), hologram.getOffset().getZ());
    }
}

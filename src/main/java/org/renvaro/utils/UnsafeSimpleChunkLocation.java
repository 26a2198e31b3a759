package org.renvaro.utils;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;

/**
 * The chunk of a land that isn't kept anywhere (see {@link UnsafeLocations}): its land is that land instead of the
 * one kept for the chunk.
 */
public class UnsafeSimpleChunkLocation extends SimpleChunkLocation {
    private final @NonNull Land land;

    public UnsafeSimpleChunkLocation(@NonNull Land land) {
        // The coordinates are the land's own chunk. A null land already fails here, before the
        // check below.
        super(land.getLocation().getWorld(), land.getLocation().getX(), land.getLocation().getZ());
        this.land = Objects.requireNonNull(land);
    }

    @Override
    public @NonNull Land getLand() {
        return land;
    }
}

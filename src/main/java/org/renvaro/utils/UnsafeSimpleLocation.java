package org.renvaro.utils;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;

/**
 * The first block of an {@link UnsafeSimpleChunkLocation}, whose chunk is that chunk (and so its land that chunk's
 * land).
 */
public class UnsafeSimpleLocation extends SimpleLocation {
    private final @NonNull UnsafeSimpleChunkLocation chunk;

    public UnsafeSimpleLocation(@NonNull UnsafeSimpleChunkLocation chunk) {
        // Shifting by 4 turns chunk coordinates into block coordinates: chunk 3 starts at block
        // 48, chunk -1 at block -16. The height is always 0.
        super(chunk.getWorld(), chunk.getX() << 4, 0, chunk.getZ() << 4);
        this.chunk = Objects.requireNonNull(chunk);
    }

    @Override
    public @NonNull SimpleChunkLocation toSimpleChunkLocation() {
        return chunk;
    }
}

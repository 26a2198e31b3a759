package org.renvaro.utils;

import org.renvaro.constants.land.location.SimpleChunkLocation;

/**
 * Locations in no world, for things that need a location without being anywhere (e.g. a building made only to
 * build its item).
 */
public final class UnsafeLocations {
    /** The name of the world that doesn't exist. */
    public static final String UNSAFE_WORLD = "\0unsafe";

    /**
     * Chunk 0, 0 has no meaning here; only the world name sets these locations apart.
     */
    public static final SimpleChunkLocation UNSAFE_CHUNK_LOCATION = new SimpleChunkLocation(UNSAFE_WORLD, 0, 0);

    private UnsafeLocations() {}
}

/*
 * Ready-made key handlers for the stored objects, each turning a key into the id text of a record
 * and back.
 */
package org.renvaro.data.database.dataprovider;

import org.renvaro.constants.land.location.SimpleChunkLocation;

/**
 * The key types of the stored objects.
 */
public final class StdIdDataType {
    public static final IdDataTypeHandler<java.util.UUID> UUID =
            new IdDataTypeHandler<>(java.util.UUID.class, java.util.UUID::toString, java.util.UUID::fromString);

    /**
     * Chunks, as {@code world,x,z}.
     */
    public static final IdDataTypeHandler<SimpleChunkLocation> SIMPLE_CHUNK_LOCATION =
            new IdDataTypeHandler<>(SimpleChunkLocation.class,
                    location -> location.getWorld() + ',' + location.getX() + ',' + location.getZ(),
                    StdIdDataType::parseChunk);

    private StdIdDataType() {}

    private static SimpleChunkLocation parseChunk(String text) {
        int zSplit = text.lastIndexOf(',');
        // Both splits use the last commas, so the world name may contain commas: "a,b,3,-7" gives
        // world "a,b", x 3, z -7. Fewer than two commas, or an empty world as in ",1,2", is
        // rejected.
        int xSplit = zSplit <= 0 ? -1 : text.lastIndexOf(',', zSplit - 1);
        if (xSplit <= 0) throw new IllegalArgumentException("Not a chunk location: " + text);
        return new SimpleChunkLocation(text.substring(0, xSplit),
                Integer.parseInt(text.substring(xSplit + 1, zSplit).trim()), Integer.parseInt(text.substring(zSplit + 1).trim()));
    }
}

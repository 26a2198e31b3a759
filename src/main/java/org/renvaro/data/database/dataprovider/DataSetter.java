package org.renvaro.data.database.dataprovider;

import java.util.UUID;

import org.renvaro.constants.land.location.SimpleChunkLocation;

/**
 * Writes one value into the slot it stands for (a map value, a collection element, a field).
 */
public interface DataSetter {
    void setString(String value);

    void setInt(int value);

    void setLong(long value);

    void setDouble(double value);

    void setBoolean(boolean value);

    void setUUID(UUID value);

    /**
     * Writes the chunk as one value, {@code world,x,z}.
     */
    default void setSimpleChunkLocation(SimpleChunkLocation location) {
        // A null chunk writes null, which a section setter keeps as an absent key. For example,
        // world "w" with chunk 3,-7 gives "w,3,-7".
        setString(location == null ? null : location.getWorld() + ',' + location.getX() + ',' + location.getZ());
    }
}

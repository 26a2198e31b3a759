package org.renvaro.data.database.dataprovider;

import java.util.UUID;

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
}

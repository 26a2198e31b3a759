package org.renvaro.data.database.dataprovider;

import java.util.UUID;

/**
 * One entry of a map being written: the key is set on this setter and the value on {@link #getValueProvider()}.
 */
public interface MappedIdSetter {
    void setString(String key);

    void setInt(int key);

    void setUUID(UUID key);

    /**
     * An entry whose value is never written here is left out of the map.
     */
    SectionCreatableDataSetter getValueProvider();
}

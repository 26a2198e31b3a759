package org.renvaro.data;

import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;

/**
 * Something that writes itself into a section of stored data.
 */
public interface Serializable {
    /**
     * Whatever is written here must be readable again by the matching Deserializable.deserialize.
     */
    void serialize(SerializationContext<SectionableDataSetter> context);
}

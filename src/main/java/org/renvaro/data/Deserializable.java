package org.renvaro.data;

import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;

/**
 * Something that reads itself back from a section written by its {@link Serializable#serialize}.
 */
public interface Deserializable {
    /**
     * The keys read here must be the ones that the matching serialize wrote.
     */
    void deserialize(DeserializationContext<SectionableDataGetter> context);
}

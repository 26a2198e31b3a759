package org.renvaro.constants.metadata;

import org.renvaro.constants.base.KeyedKingdomsObject;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter;

/**
 * A value attached to a {@link KeyedKingdomsObject} under a namespace, which saves itself with the object.
 */
public interface KingdomMetadata {
    Object getValue();

    void setValue(Object value);

    /**
     * Whether this value must be saved with the object, e.g. false for an empty value.
     */
    boolean shouldSave(KeyedKingdomsObject<?> object);

    /**
     * Writes the value into the slot of its namespace.
     */
    void serialize(KeyedKingdomsObject<?> object, SerializationContext<SectionCreatableDataSetter> context);
}

package org.renvaro.constants.metadata;

import org.renvaro.constants.base.KeyedKingdomsObject;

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
}

package org.renvaro.constants.metadata

import org.renvaro.constants.base.KeyedKingdomsObject
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter

/**
 * A value attached to a [KeyedKingdomsObject] under a namespace, which saves itself with the object.
 */
interface KingdomMetadata {
    /**
     * Kotlin's Any makes this non-null, so a Java implementation must never hold or return null.
     */
    var value: Any

    /**
     * Whether this value must be saved with the object, e.g. false for an empty value.
     */
    fun shouldSave(`object`: KeyedKingdomsObject<*>): Boolean

    /**
     * Writes the value into the slot of its namespace.
     */
    fun serialize(`object`: KeyedKingdomsObject<*>, context: SerializationContext<SectionCreatableDataSetter>)
}

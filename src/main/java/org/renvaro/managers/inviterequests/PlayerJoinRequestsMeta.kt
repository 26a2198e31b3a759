/*
 * Stores a kingdom's join-request player ids as metadata, writing each id as a UUID entry of one
 * collection when saved, and skipping the save while the set is empty.
 */
package org.renvaro.managers.inviterequests

import org.renvaro.constants.base.KeyedKingdomsObject
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.metadata.KingdomMetadata
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter
import java.util.UUID

class PlayerJoinRequestsMeta(var requests: MutableSet<UUID>) : KingdomMetadata {

    /**
     * Reads and writes go straight to requests, so callers get the live set rather than a copy.
     */
    override var value: Any
        get() = requests
        set(value) {
            requests = value as MutableSet<UUID>
        }

    override fun serialize(`object`: KeyedKingdomsObject<*>, context: SerializationContext<SectionCreatableDataSetter>) {
        context.dataProvider.setCollection(requests, this::serializeRequest)
    }

    private fun serializeRequest(setter: SectionCreatableDataSetter, uuid: UUID) {
        setter.setUUID(uuid)
    }

    /**
     * An empty set returns false, so no entry is written.
     */
    override fun shouldSave(`object`: KeyedKingdomsObject<*>): Boolean {
        return requests.isNotEmpty()
    }

}

/*
 * Supplies placeholders for a chunk tied to a kingdom: the kingdom becomes the builder's context,
 * its id fills kingdom_id, and LocationUtils adds the chunk placeholders.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.LocationUtils

internal class KingdomChunkEdits(private val kingdom: Kingdom, private val chunk: SimpleChunkLocation) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.withContext(kingdom).raw("kingdom_id", kingdom.id)
        LocationUtils.getChunkEdits(builder, chunk, "")
    }
}

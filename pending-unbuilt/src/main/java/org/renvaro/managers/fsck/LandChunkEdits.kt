/*
 * Supplies placeholders for a land using only the chunk fields of its location; no kingdom or
 * context is set.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.land.Land
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.LocationUtils

internal class LandChunkEdits(private val land: Land) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        LocationUtils.getChunkEdits(builder, land.location, "")
    }
}

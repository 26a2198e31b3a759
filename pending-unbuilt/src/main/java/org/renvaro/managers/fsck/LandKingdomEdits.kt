/*
 * Supplies placeholders for a land: the kingdom id it stores, then its chunk fields; the kingdom
 * is not set as context.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.land.Land
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.LocationUtils

internal class LandKingdomEdits(private val land: Land) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.raw("kingdom_id", land.kingdomId)
        LocationUtils.getChunkEdits(builder, land.location, "")
    }
}

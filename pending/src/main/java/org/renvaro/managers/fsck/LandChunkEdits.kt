package org.renvaro.managers.fsck

import org.renvaro.constants.land.Land
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.LocationUtils

/**
 * Adds only the land's chunk placeholders, using an empty key prefix.
 */
internal class LandChunkEdits(private val land: Land) : (MessageBuilder) -> Unit {

    override fun invoke(builder: MessageBuilder) {
        LocationUtils.getChunkEdits(builder, land.location, "")
    }
}

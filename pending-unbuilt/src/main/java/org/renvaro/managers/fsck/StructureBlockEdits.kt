/*
 * Supplies placeholders for a structure: its stored location fields and the type of the
 * structure's block, read when the edit runs.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.land.structures.Structure
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.LocationUtils

internal class StructureBlockEdits(private val structure: Structure) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        LocationUtils.getLocationEdits(builder, structure.location, "")
        builder.raw("block", structure.block.type)
    }
}

/*
 * Supplies message placeholders for a block whose type differs from an expected material at a
 * kingdom item's location: the expected material, the actual block type, then the location fields.
 */
package org.renvaro.managers.fsck

import org.bukkit.block.Block
import org.renvaro.constants.land.abstraction.KingdomItem
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.LocationUtils

internal class BlockMismatchEdits(private val material: XMaterial, private val block: Block, private val item: KingdomItem<*>) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.raw("expected_block", material)
        builder.raw("actual_block", block.type)
        // Location placeholders come from the item's stored location rather than from the block.
        LocationUtils.getLocationEdits(builder, item.location, "")
    }

}

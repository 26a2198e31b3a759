/*
 * Supplies placeholders for a protection sign check: the sign's stored location, then the types of
 * two blocks, which the caller passes in as block and sign.
 */
package org.renvaro.managers.fsck

import org.bukkit.block.Block
import org.renvaro.constants.land.ProtectionSign
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.LocationUtils

internal class ProtectionSignEdits(private val sign: ProtectionSign, private val block: Block, private val signBlock: Block) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        LocationUtils.getLocationEdits(builder, sign.location, "")
        builder.raw("block", block.type)
        builder.raw("sign", signBlock.type)
    }
}

package org.renvaro.utils.blocktransformation

import org.bukkit.Location
import org.renvaro.libs.xseries.XBlock
import org.renvaro.libs.xseries.XMaterial

class ChangeBlockMaterial(location: Location, var from: XMaterial, var to: XMaterial) : BlockTransformation(location) {
    /**
     * When the block has changed since last time, that new material becomes the side to restore,
     * so a round trip returns the block to what it held.
     */
    override fun apply(back: Boolean) {
        val block = location.block
        val type = XMaterial.matchXMaterial(block.type)
        // Keep the block's current material so applying in the other direction restores it.
        if (back) {
            if (type != to) to = type
        } else {
            if (type != from) from = type
        }
        XBlock.setType(block, if (back) from else to)
    }
}

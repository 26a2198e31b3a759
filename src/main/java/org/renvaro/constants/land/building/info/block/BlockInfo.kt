/*
 * Abstracts a block appearance that can be sent as a block update to one player or applied to a
 * real block, and its factory picks an implementation by server capability. The factory returns a
 * legacy variant when block data is unsupported. Otherwise it rotates fresh block data toward the
 * direction, and also builds a skull-profiled block state when the server can derive states from
 * block data.
 */
package org.renvaro.constants.land.building.info.block

import org.bukkit.block.Block
import org.bukkit.block.data.BlockData
import org.bukkit.entity.Player
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.libs.xseries.profiles.builder.XSkull
import org.renvaro.libs.xseries.profiles.objects.Profileable
import org.renvaro.platform.bukkit.adapters.BukkitAdapter
import org.renvaro.server.location.BlockLocation3
import org.renvaro.server.location.Direction
import org.renvaro.utils.versionsupport.VersionSupport

interface BlockInfo {
    fun sendBlockUpdate(location: BlockLocation3, player: Player)
    fun changeBlock(block: Block)
    fun getBlockData(): BlockData
    fun getSkull(): Profileable?

    companion object {
        @JvmStatic
        fun create(material: XMaterial, texture: String?, direction: Direction): BlockInfo {
            // A null texture yields no profile, so the block state below gets no skull applied.
            val profileable: Profileable? = if (texture != null) Profileable.detect(texture) else null
            if (!VersionSupport.SUPPORTS_BlockData) return LegacyBlockInfo(profileable, material, direction)

            val blockData = material.get()!!.createBlockData()
            VersionSupport.rotate(blockData, BukkitAdapter.adapt(direction))
            if (VersionSupport.SUPPORTS_BlockData_to_BlockState) {
                val blockState = blockData.createBlockState()
                if (profileable != null) XSkull.of(blockState).profile(profileable).apply()
                return BlockDataStateBlockInfo(profileable, blockData, blockState, direction)
            }
            return BlockDataBlockInfo(profileable, blockData, direction)
        }
    }
}

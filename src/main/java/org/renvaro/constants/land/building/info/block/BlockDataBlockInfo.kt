/*
 * Places or previews one block from stored block data, and applies a skull profile when one is
 * given.
 */
package org.renvaro.constants.land.building.info.block

import org.bukkit.block.Block
import org.bukkit.block.data.BlockData
import org.bukkit.entity.Player
import org.renvaro.libs.xseries.profiles.builder.XSkull
import org.renvaro.libs.xseries.profiles.objects.Profileable
import org.renvaro.platform.bukkit.adapters.BukkitAdapter
import org.renvaro.server.location.BlockLocation3
import org.renvaro.server.location.Direction

/**
 * A block given by its (already rotated) block data; a skull profile is applied to the placed
 * block.
 */
class BlockDataBlockInfo(
    private val skull: Profileable?,
    private val blockData: BlockData,
    val direction: Direction
) : BlockInfo {
    /**
     * Sends only a client-side change to this player, so the world block stays as it is and no
     * skull profile is applied.
     */
    override fun sendBlockUpdate(location: BlockLocation3, player: Player) {
        player.sendBlockChange(BukkitAdapter.adapt(location), blockData)
    }

    /**
     * The stored data is cloned before it is set, so the block never holds the shared instance.
     * The profile is applied after the block has its new type.
     */
    override fun changeBlock(block: Block) {
        block.blockData = blockData.clone()
        if (skull != null) XSkull.of(block).profile(skull).apply()
    }

    override fun getBlockData(): BlockData = blockData.clone()

    override fun getSkull(): Profileable? = skull

    override fun toString(): String = "BlockDataBlockInfo($blockData, $direction)"
}

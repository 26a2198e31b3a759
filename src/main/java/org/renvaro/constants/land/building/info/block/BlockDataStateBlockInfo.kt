package org.renvaro.constants.land.building.info.block

import org.bukkit.block.Block
import org.bukkit.block.BlockState
import org.bukkit.block.data.BlockData
import org.bukkit.entity.Player
import org.renvaro.libs.xseries.profiles.builder.XSkull
import org.renvaro.libs.xseries.profiles.objects.Profileable
import org.renvaro.platform.bukkit.adapters.BukkitAdapter
import org.renvaro.server.location.BlockLocation3
import org.renvaro.server.location.Direction

/**
 * A block given by its block data and a block state made from it once, with the skull profile
 * already applied to the state.
 */
class BlockDataStateBlockInfo(
    private val skull: Profileable?,
    private val blockData: BlockData,
    val blockState: BlockState,
    val direction: Direction
) : BlockInfo {
    override fun sendBlockUpdate(location: BlockLocation3, player: Player) {
        // A fake block for this player only. Neither the state nor the skull is sent.
        player.sendBlockChange(BukkitAdapter.adapt(location), blockData)
    }

    override fun changeBlock(block: Block) {
        // A clone, so the placed block does not share the held BlockData.
        block.blockData = blockData.clone()
        if (skull != null) XSkull.of(block).profile(skull).apply()
    }

    /**
     * Callers get a copy; the held data stays unchanged.
     */
    override fun getBlockData(): BlockData = blockData.clone()

    override fun getSkull(): Profileable? = skull

    override fun toString(): String = "BlockDataStateBlockInfo($blockData, $direction)"
}

/*
 * Places or previews one block from a cross-version material alone, with no block data, so the
 * direction is kept but never applied.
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

/**
 * A block for servers without block data: a material, placed unrotated.
 */
class LegacyBlockInfo(
    private val skull: Profileable?,
    val material: XMaterial,
    val direction: Direction
) : BlockInfo {
    /**
     * When the material has no counterpart on this server, material.get() returns null and the
     * preview is skipped without an error.
     */
    override fun sendBlockUpdate(location: BlockLocation3, player: Player) {
        val type = material.get() ?: return
        @Suppress("DEPRECATION")
        player.sendBlockChange(BukkitAdapter.adapt(location), type, material.data)
    }

    /**
     * Unlike the preview, an unsupported material fails here with an IllegalStateException, so a
     * real placement cannot pass unnoticed.
     */
    override fun changeBlock(block: Block) {
        val type = material.get() ?: throw IllegalStateException("Material not supported by this server: $material")
        block.type = type
        if (skull != null) XSkull.of(block).profile(skull).apply()
    }

    /**
     * Throws a NullPointerException when the material is unsupported, because of the non-null
     * assertion.
     */
    override fun getBlockData(): BlockData = material.get()!!.createBlockData()

    override fun getSkull(): Profileable? = skull

    override fun toString(): String = "LegacyBlockInfo($material, $direction)"
}

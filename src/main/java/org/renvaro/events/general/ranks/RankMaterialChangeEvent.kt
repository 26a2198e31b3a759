/*
 * Cancellable Bukkit event carrying a rank, its group, a player and a mutable newMaterial that
 * listeners can inspect or swap.
 */
package org.renvaro.events.general.ranks

import org.bukkit.event.Cancellable
import org.bukkit.event.HandlerList
import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank
import org.renvaro.libs.xseries.XMaterial

/**
 * XMaterial names a material independently of the server version, so newMaterial stays portable.
 */
class RankMaterialChangeEvent(rank: Rank,
                              group: Group,
                              player: KingdomPlayer,
                              var newMaterial: XMaterial) : RankEvent(rank, group, player), Cancellable {
    companion object {
        private val handlers = HandlerList()
        @JvmStatic
        fun getHandlerList() = handlers
    }

    override fun getHandlers(): HandlerList = handlers
}

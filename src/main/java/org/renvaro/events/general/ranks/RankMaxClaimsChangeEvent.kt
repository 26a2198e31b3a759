/*
 * Cancellable Bukkit event with a rank, its group, a player and a mutable Int newMaxClaims.
 */
package org.renvaro.events.general.ranks

import org.bukkit.event.Cancellable
import org.bukkit.event.HandlerList
import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

/**
 * No range is enforced here, so a listener may set newMaxClaims to any Int, zero and negatives
 * included.
 */
class RankMaxClaimsChangeEvent(rank: Rank,
                               group: Group,
                               player: KingdomPlayer,
                               var newMaxClaims: Int) : RankEvent(rank, group, player), Cancellable {
    companion object {
        private val handlers = HandlerList()
        @JvmStatic
        fun getHandlerList() = handlers
    }

    override fun getHandlers(): HandlerList = handlers
}

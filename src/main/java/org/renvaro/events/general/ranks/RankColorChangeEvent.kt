/*
 * Cancellable Bukkit event with a rank, its group, a player and a mutable newColor that listeners
 * may read or overwrite.
 */
package org.renvaro.events.general.ranks

import org.bukkit.event.Cancellable
import org.bukkit.event.HandlerList
import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

class RankColorChangeEvent(rank: Rank,
                           group: Group,
                           player: KingdomPlayer,
                           var newColor: String) : RankEvent(rank, group, player), Cancellable {
    companion object {
        /**
         * Each event class keeps its own HandlerList, apart from the other rank events.
         */
        private val handlers = HandlerList()
        @JvmStatic
        fun getHandlerList() = handlers
    }

    override fun getHandlers(): HandlerList = handlers
}

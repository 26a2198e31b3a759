/*
 * Cancellable Bukkit event for rank creation, holding only the rank, group and player handed to
 * RankEvent.
 */
package org.renvaro.events.general.ranks

import org.bukkit.event.Cancellable
import org.bukkit.event.HandlerList
import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

class RankCreateEvent(rank: Rank,
                      group: Group,
                      player: KingdomPlayer) : RankEvent(rank, group, player), Cancellable {
    companion object {
        private val handlers = HandlerList()
        @JvmStatic
        fun getHandlerList() = handlers
    }

    override fun getHandlers(): HandlerList = handlers
}

/*
 * Carries a rank's proposed new symbol to listeners, who may replace newSymbol or cancel;
 * RankEvent's inherited isCancelled and setCancelled fulfil Cancellable here.
 */
package org.renvaro.events.general.ranks

import org.bukkit.event.Cancellable
import org.bukkit.event.HandlerList
import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

/**
 * Listeners may replace newSymbol or cancel the change of the rank's symbol.
 */
class RankSymbolChangeEvent(rank: Rank,
                          group: Group,
                          player: KingdomPlayer,
                          var newSymbol: String) : RankEvent(rank, group, player), Cancellable {
    companion object {
        private val handlers = HandlerList()
        @JvmStatic
        fun getHandlerList() = handlers
    }

    override fun getHandlers(): HandlerList = handlers
}

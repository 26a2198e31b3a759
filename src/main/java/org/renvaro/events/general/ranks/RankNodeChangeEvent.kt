/*
 * Rank event with no fields of its own, visible only inside this file.
 */
package org.renvaro.events.general.ranks

import org.bukkit.event.HandlerList

private class RankNodeChangeEvent : RankEvent() {
    companion object {
        private val handlers = HandlerList()
        @JvmStatic
        fun getHandlerList() = handlers
    }

    override fun getHandlers(): HandlerList = handlers

}

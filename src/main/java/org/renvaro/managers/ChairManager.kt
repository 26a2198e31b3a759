package org.renvaro.managers

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.renvaro.utils.Chair

/**
 * Players seated on something they operate (a manual turret, a siege cannon): each seated player
 * has a [ChairHandler] holding the seat entity and the object the seat belongs to.
 */
object ChairManager {
    /**
     * Keyed by UUID, so a player has at most one seat at a time.
     */
    private val handlers: MutableMap<UUID, ChairHandler> = ConcurrentHashMap()

    class ChairHandler(val player: Player, val seat: Entity, val session: Any?) {
        /**
         * The object the seat belongs to, as the caller's type.
         */
        @JvmName("getSessionAs")
        @Suppress("UNCHECKED_CAST")
        fun <T> getSession(): T = session as T
    }

    /**
     * The seat of the player, or null when they are not seated.
     */
    @JvmStatic
    fun getHandler(player: Player): ChairHandler? = handlers[player.uniqueId]

    /**
     * Seats the player at the block location for the session, standing them up first from any
     * other seat.
     */
    @JvmStatic
    fun sit(player: Player, location: Location, session: Any?): ChairHandler {
        // Done first so the old seat entity is removed rather than left behind when the map entry
        // is replaced.
        standUp(player)
        val seat = Chair.sitOnChair(player, location)
        val handler = ChairHandler(player, seat, session)
        handlers[player.uniqueId] = handler
        return handler
    }

    /**
     * Removes the player's seat.
     *
     * @return whether they were seated.
     */
    @JvmStatic
    fun standUp(player: Player): Boolean {
        // Taking the map entry out first makes a second call return false instead of removing the
        // entity again.
        val handler = handlers.remove(player.uniqueId) ?: return false
        handler.seat.remove()
        return true
    }
}

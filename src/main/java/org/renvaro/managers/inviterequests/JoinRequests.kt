package org.renvaro.managers.inviterequests

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.namespace.Namespace
import java.util.UUID

/**
 * The requests of players to join a kingdom (`/k requestjoin`), kept in the kingdom's metadata as a
 * [PlayerJoinRequestsMeta], so they are saved with the kingdom.
 */
object JoinRequests {
    @JvmField
    val NAMESPACE: Namespace = Namespace.kingdoms("JOIN_REQUESTS")

    /**
     * The ids of the players who asked to join the kingdom (the live set).
     */
    @JvmStatic
    fun getRequests(kingdom: Kingdom): MutableSet<UUID> {
        val meta = kingdom.metadata[NAMESPACE] as PlayerJoinRequestsMeta?
        if (meta != null) return meta.requests
        val created = PlayerJoinRequestsMeta(HashSet())
        kingdom.metadata[NAMESPACE] = created
        return created.requests
    }
}

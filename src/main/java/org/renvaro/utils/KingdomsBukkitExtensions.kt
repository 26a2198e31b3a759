package org.renvaro.utils

import java.util.UUID

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.Nation
import org.renvaro.constants.player.KingdomPlayer

/**
 * Short ways to the plugin's objects by their ids.
 */
object KingdomsBukkitExtensions {
    /** The kingdom of the id, if any. */
    @JvmStatic
    fun asKingdom(id: UUID?): Kingdom? = id?.let { Kingdom.getKingdom(it) }

    /** The nation of the id, if any. */
    @JvmStatic
    fun asNation(id: UUID?): Nation? = id?.let { Nation.getNation(it) }

    /**
     * Unlike the others, the id must not be null: Kotlin checks the non-null parameter, so a null
     * id passed from Java throws.
     */
    @JvmStatic
    fun asKingdomPlayer(id: UUID): KingdomPlayer = KingdomPlayer.getKingdomPlayer(id)
}

package org.renvaro.managers.land.block

import org.renvaro.abstraction.processor.AbstractKingdomsProcess
import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.player.KingdomPlayer

/**
 * The process handed to a [org.renvaro.constants.land.KingdomBuildingHandler] for an action of a
 * player on a kingdom block. Its metadata carries flags between steps of the action, such as a
 * confirmation already given.
 */
open class KingdomsBlockContext(val player: KingdomPlayer) : AbstractKingdomsProcess() {
    /**
     * Each context has its own map, so flags set for one action do not reach another; values may
     * be null.
     */
    private val metadata: MutableMap<Namespace, Any?> = HashMap()

    fun getMetadata(): MutableMap<Namespace, Any?> = metadata

    object DefaultMetadatas {
        /**
         * Set when the player already confirmed the action, e.g. breaking a building of several
         * blocks.
         */
        @JvmField
        val CONFIRMATION: Namespace = Namespace.kingdoms("CONFIRMATION")
    }
}

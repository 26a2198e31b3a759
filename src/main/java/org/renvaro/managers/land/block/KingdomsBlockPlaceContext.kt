package org.renvaro.managers.land.block

import org.bukkit.event.player.PlayerInteractEvent
import org.renvaro.constants.land.KingdomBlock
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.constants.player.KingdomPlayer

abstract class KingdomsBlockPlaceContext<T : KingdomBlock>(val cause: PlayerInteractEvent?, player: KingdomPlayer) :
    KingdomsBlockContext(player) {
    /**
     * Null when the origin lies outside any loaded land.
     */
    abstract val land: Land?
    abstract val origin: SimpleLocation

    /**
     * What placing a building on unclaimed land does: refused, the land is claimed first, or it is
     * placed there unclaimed.
     */
    enum class UnclaimedLandSolution {
        CANT_PLACE,
        CLAIM_BEFORE_PLACING,
        PLACE_UNCLAIMED
    }
}

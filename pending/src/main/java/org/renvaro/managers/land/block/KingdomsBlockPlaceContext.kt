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
}

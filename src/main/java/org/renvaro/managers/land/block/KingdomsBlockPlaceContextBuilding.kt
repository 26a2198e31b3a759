/*
 * Place context for an existing building. The land and origin required by the base place context
 * are read from the building when the context is created, and the interact event may be null.
 */
package org.renvaro.managers.land.block

import org.bukkit.event.player.PlayerInteractEvent
import org.renvaro.constants.land.KingdomBlock
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.constants.player.KingdomPlayer

open class KingdomsBlockPlaceContextBuilding<T : KingdomBlock>(
    event: PlayerInteractEvent?,
    player: KingdomPlayer,
    val building: T
) : KingdomsBlockPlaceContext<T>(event, player) {
    override val land: Land? = building.land

    override val origin: SimpleLocation = building.origin
}

/*
 * Place context for placing a kingdom item. The caller passes the origin and a possibly null land
 * directly, alongside the item, and the triggering interact event may be absent.
 */
package org.renvaro.managers.land.block

import org.bukkit.event.player.PlayerInteractEvent
import org.renvaro.constants.item.KingdomItem
import org.renvaro.constants.land.KingdomBlock
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.constants.player.KingdomPlayer

open class KingdomsBlockPlaceContextItem<T : KingdomBlock>(
    event: PlayerInteractEvent?,
    player: KingdomPlayer,
    override val origin: SimpleLocation,
    override val land: Land?,
    val kingdomItem: KingdomItem
) : KingdomsBlockPlaceContext<T>(event, player)

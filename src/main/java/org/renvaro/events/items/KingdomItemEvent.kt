/*
 * Abstract event over a building of type I, handing event, player and building unchanged to
 * KingdomsBlockEvent.
 */
package org.renvaro.events.items

import org.bukkit.event.Event
import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.player.KingdomPlayer

abstract class KingdomItemEvent<I : KingdomBuilding<*>>(
    event: Event?, player: KingdomPlayer?,
    building: I
) : KingdomsBlockEvent<I>(event, player, building)

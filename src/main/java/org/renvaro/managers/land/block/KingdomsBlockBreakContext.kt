/*
 * Wraps a block-break event together with the broken kingdom block and its player, and looks up
 * building functional points at the location of the event's block through BuildingSettings.
 * isFunctionalPoint only checks whether that lookup returns something.
 */
package org.renvaro.managers.land.block

import org.bukkit.event.block.BlockBreakEvent
import org.renvaro.constants.land.KingdomBlock
import org.renvaro.constants.land.building.info.BuildingFunctionalPoint
import org.renvaro.constants.land.building.info.BuildingSettings
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.constants.player.KingdomPlayer

open class KingdomsBlockBreakContext<T : KingdomBlock>(val cause: BlockBreakEvent, val block: T, player: KingdomPlayer) : KingdomsBlockContext(player) {
    fun isFunctionalPoint(functionalPoint: String): Boolean {
        return getFunctionalPoint(functionalPoint) != null
    }

    fun getFunctionalPoint(functionalPoint: String): BuildingFunctionalPoint? {
        return BuildingSettings.getFunctionalPoint(SimpleLocation.of(cause.block), functionalPoint)
    }
}

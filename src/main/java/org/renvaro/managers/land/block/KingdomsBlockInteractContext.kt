/*
 * Wraps a player interaction with a kingdom block and its player, and looks up building functional
 * points at the clicked block's location through BuildingSettings. isFunctionalPoint only checks
 * whether that lookup returns something.
 */
package org.renvaro.managers.land.block

import org.bukkit.event.player.PlayerInteractEvent
import org.renvaro.constants.land.KingdomBlock
import org.renvaro.constants.land.building.info.BuildingFunctionalPoint
import org.renvaro.constants.land.building.info.BuildingSettings
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.constants.player.KingdomPlayer

open class KingdomsBlockInteractContext<T : KingdomBlock>(val cause: PlayerInteractEvent, val block: T, player: KingdomPlayer) : KingdomsBlockContext(player) {

    fun isFunctionalPoint(functionalPoint: String): Boolean {
        return getFunctionalPoint(functionalPoint) != null
    }

    fun getFunctionalPoint(functionalPoint: String): BuildingFunctionalPoint? {
        // clickedBlock is null for interactions that hit no block, and the !! then throws
        // NullPointerException.
        return BuildingSettings.getFunctionalPoint(SimpleLocation.of(cause.clickedBlock!!), functionalPoint)
    }
}

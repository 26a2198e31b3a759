/*
 * A Kotlin singleton that fills in the turret side of the shared building manager. It provides its
 * own TURRET namespace and the turret registry. It also builds an Info of turret permissions, the
 * MANAGE_TURRETS relation attribute, turret config switches and turret messages.
 */
package org.renvaro.managers.buildings.turrets

import java.util.function.BiFunction

import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.turrets.Turret
import org.renvaro.constants.land.turrets.TurretRegistry
import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.player.StandardKingdomPermission
import org.renvaro.locale.KingdomsLang
import org.renvaro.managers.buildings.limit.BuildingLimiter
import org.renvaro.managers.buildings.structures.AbstractKingdomBuildingManager
import org.renvaro.permissions.KingdomsDefaultPluginPermission

/**
 * Placing, breaking, clicking, upgrading and repairing turrets. Turret items keep their data under
 * this handler's namespace.
 */
object TurretManager : AbstractKingdomBuildingManager<Turret>() {
    /**
     * Created once when the object is first used, so getNamespace returns the same instance on
     * every call.
     */
    private val NAMESPACE = Namespace.kingdoms("TURRET")

    override fun getNamespace(): Namespace = NAMESPACE

    override fun getRegistry(): TurretRegistry = TurretRegistry.get()

    /**
     * apply sets each field on a new Info and returns it, so every call gives a fresh object.
     */
    override fun buildingInfo(): Info = Info().apply {
        permission = StandardKingdomPermission.TURRETS
        underConstruction = KingdomsLang.BUILDING_ALREADY_PLACED_CONSTRUCTION
        attribute = StandardRelationAttribute.MANAGE_TURRETS
        placeAdminPermission = KingdomsDefaultPluginPermission.TURRETS_BUILD_PLACE
        // Turrets and structures share this occupied-block message.
        placeBlockOccupied = KingdomsLang.TURRETS_BLOCK_OCCUPIED
        // Unlike structures, turrets use their own message for a player with no kingdom.
        placeNoKingdom = KingdomsLang.NO_KINGDOM_TURRETS_USE
        placeUnclaimed = KingdomsLang.UNCLAIMED_PLACE_TURRETS
        placeDisabledWorld = KingdomsLang.TURRETS_DISABLED_WORLD
        placeOtherKingdoms = KingdomsLang.OTHER_KINGDOMS_TURRET_PLACE
        placeDisallowedBiome = KingdomsLang.TURRETS_CANT_PLACE_IN_BIOME
        // An explicit BiFunction with a nullable Land, so the land passed in may be null;
        // ofTurrets runs each time the limiter is called.
        buildingLimiter = BiFunction { kingdom: Kingdom, land: Land? -> BuildingLimiter.ofTurrets(kingdom, land) }
        maxLevel = KingdomsLang.TURRETS_UPGRADE_MAX_LEVEL
        notEnoughRp = KingdomsLang.TURRETS_UPGRADE_NOT_ENOUGH_RESOURCEPOINTS
        upgrading = KingdomsLang.TURRETS_UPGRADE_UPGRADING
        interactAdminPermission = KingdomsDefaultPluginPermission.TURRETS_INTERACT
        disableShiftClick = KingdomsConfig.Turrets.DISABLE_SHIFT_CLICK
        cantInteractOthers = KingdomsLang.OTHER_KINGDOMS_TURRET_INTERACT
        // The message for a building that can be taken comes from the turret set of other-kingdom
        // messages.
        interactCanTake = KingdomsLang.OTHER_KINGDOMS_TURRET_CAN_TAKE
        breakToInventory = KingdomsConfig.Turrets.TO_INVENTORY_ON_BREAK
        breakAdminPermission = KingdomsDefaultPluginPermission.TURRETS_BUILD_BREAK
        breakOtherKingdoms = KingdomsLang.OTHER_KINGDOMS_TURRET_BREAK
    }
}

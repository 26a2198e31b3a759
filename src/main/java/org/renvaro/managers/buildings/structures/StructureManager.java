/*
 * Supplies the structure side of a shared building manager: a fixed STRUCTURE namespace, the
 * structure registry, and an Info filled with structure permissions, the BUILD relation attribute,
 * structure config switches and structure messages for placing, upgrading, interacting and
 * breaking. Two static helpers work on a break context. One turns a nexus style's own refusal text
 * into a messenger. The other queues an unclaim of the land when the broken building is of a type
 * that claims its land before placing.
 */
package org.renvaro.managers.buildings.structures;

import java.util.Collections;

import org.bukkit.entity.Player;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.managers.buildings.limit.BuildingLimiter;
import org.renvaro.managers.land.block.KingdomsBlockBreakContext;
import org.renvaro.managers.land.block.KingdomsBlockPlaceContext;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;

/**
 * Placing, breaking, clicking, upgrading and repairing structures. Structure items keep their data
 * under this handler's namespace.
 */
public final class StructureManager extends AbstractKingdomBuildingManager<Structure> {
    /**
     * The single instance; the constructor is private, so every caller uses this one object.
     */
    public static final StructureManager INSTANCE = new StructureManager();
    /**
     * Built once when the class loads, so getNamespace returns the same object on every call.
     */
    private static final Namespace NAMESPACE = Namespace.kingdoms("STRUCTURE");

    private StructureManager() {}

    @Override
    public Namespace getNamespace() {
        return NAMESPACE;
    }

    @Override
    public StructureRegistry getRegistry() {
        return StructureRegistry.get();
    }

    @Override
    protected Info buildingInfo() {
        // A new Info is built on each call, so a caller that changes the one it gets does not
        // alter later results.
        Info info = new Info();
        info.permission = StandardKingdomPermission.STRUCTURES;
        info.underConstruction = KingdomsLang.BUILDING_ALREADY_PLACED_CONSTRUCTION;
        info.attribute = StandardRelationAttribute.BUILD;
        info.placeAdminPermission = KingdomsDefaultPluginPermission.LAND_BUILD_PLACE;
        // Structures use the same occupied-block message as turrets.
        info.placeBlockOccupied = KingdomsLang.TURRETS_BLOCK_OCCUPIED;
        info.placeNoKingdom = KingdomsLang.NO_KINGDOM_DEFAULT;
        info.placeUnclaimed = KingdomsLang.STRUCTURES_UNCLAIMED_PLACE;
        info.placeDisabledWorld = KingdomsLang.STRUCTURES_DISABLED_WORLD;
        info.placeOtherKingdoms = KingdomsLang.OTHER_KINGDOMS_PLACE;
        info.placeDisallowedBiome = KingdomsLang.STRUCTURES_CANT_PLACE_IN_BIOME;
        // A method reference, so the limit is worked out each time the limiter is called, not when
        // this Info is built.
        info.buildingLimiter = BuildingLimiter::ofStructures;
        info.maxLevel = KingdomsLang.STRUCTURES_UPGRADE_MAX_LEVEL;
        info.notEnoughRp = KingdomsLang.STRUCTURES_UPGRADE_NOT_ENOUGH_RESOURCEPOINTS;
        info.upgrading = KingdomsLang.STRUCTURES_UPGRADE_UPGRADING;
        info.interactAdminPermission = KingdomsDefaultPluginPermission.STRUCTURES_INTERACT;
        info.disableShiftClick = KingdomsConfig.Structures.DISABLE_SHIFT_CLICK;
        info.cantInteractOthers = KingdomsLang.OTHER_KINGDOMS_INTERACT;
        info.interactCanTake = KingdomsLang.STRUCTURES_CAN_TAKE;
        info.breakToInventory = KingdomsConfig.Structures.TO_INVENTORY_ON_BREAK;
        info.breakAdminPermission = KingdomsDefaultPluginPermission.LAND_BUILD_BREAK;
        info.breakOtherKingdoms = KingdomsLang.OTHER_KINGDOMS_BREAK;
        return info;
    }

    /**
     * The refusal for a player who may not break another kingdom's nexus: the nexus style's own
     * "messages.break-others" text, or null to use the generic refusal.
     */
    public static Messenger handleNexusBreak(KingdomsBlockBreakContext<Structure> context) {
        // Reads the nested option messages, then break-others, from the broken block's style; when
        // getString gives null the caller keeps its generic refusal.
        String text = context.getBlock().getStyle().getOption("messages", "break-others").getString();
        return text == null ? null : new StaticMessenger(text);
    }

    /**
     * A building whose type claims its land before it is placed (an outpost) is the central point
     * of that land: breaking it gives the land up too, once the break goes through.
     *
     * @return always null: the break itself is never refused here.
     */
    public static KingdomsLang handleOutpostCentralPoints(KingdomsBlockBreakContext<?> context, KingdomBuilding<?> building,
                                                          Kingdom landKingdom, Land land, Player bukkitPlayer, KingdomPlayer player) {
        // Land with no kingdom has nothing to give up, so nothing is queued.
        if (landKingdom == null) return null;
        // The type's answer for unclaimed land tells whether this building claims its own land.
        KingdomsBlockPlaceContext.UnclaimedLandSolution solution =
                building.getStyle().getType().canBePlacedInUnclaimed(org.renvaro.utils.internal.functional.Fn.cast(building), null);
        // For any answer other than CLAIM_BEFORE_PLACING the land stays claimed after the break.
        if (solution != KingdomsBlockPlaceContext.UnclaimedLandSolution.CLAIM_BEFORE_PLACING) return null;

        // Only the broken building's own land location is unclaimed, and the reason is ADMIN for
        // an admin player and UNCLAIMED for anyone else.
        context.addFinalizer(() -> landKingdom.unclaim(
                Collections.singleton(land.getLocation()), player,
                player.isAdmin() ? UnclaimLandEvent.Reason.ADMIN : UnclaimLandEvent.Reason.UNCLAIMED, true));
        return null;
    }
}

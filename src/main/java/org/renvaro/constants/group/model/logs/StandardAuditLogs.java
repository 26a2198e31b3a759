/*
 * Collects the plugin's built-in audit log kinds and adds the provider of each to a registry. Each
 * kind exposes its provider as a static PROVIDER constant, and in the log classes shown, that
 * constant pairs a namespace with the class's no-argument constructor. The registration method
 * makes 43 calls, one per kind, each passing a different class's PROVIDER.
 */
package org.renvaro.constants.group.model.logs;

import org.renvaro.constants.group.model.logs.lands.LogKingdomClaim;
import org.renvaro.constants.group.model.logs.purchases.LogOutpostItemPurchase;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogTurretPurchaseAmmo;
import org.renvaro.constants.group.model.logs.lands.LogKingdomInvaded;
import org.renvaro.constants.group.model.logs.lands.LogKingdomInvader;
import org.renvaro.constants.group.model.logs.lands.LogKingdomUnclaim;
import org.renvaro.constants.group.model.logs.misc.LogGroupServerTaxPay;
import org.renvaro.constants.group.model.logs.misc.LogGroupShieldPurchaseEvent;
import org.renvaro.constants.group.model.logs.misc.LogKingdomChampionChange;
import org.renvaro.constants.group.model.logs.misc.LogKingdomInvite;
import org.renvaro.constants.group.model.logs.misc.LogKingdomJoin;
import org.renvaro.constants.group.model.logs.misc.LogKingdomKick;
import org.renvaro.constants.group.model.logs.misc.LogKingdomKingChange;
import org.renvaro.constants.group.model.logs.misc.LogKingdomLeave;
import org.renvaro.constants.group.model.logs.misc.LogKingdomPacifismStateChange;
import org.renvaro.constants.group.model.logs.misc.LogKingdomResourcePointsConvert;
import org.renvaro.constants.group.model.logs.misc.LogNexusMove;
import org.renvaro.constants.group.model.logs.misc.challenge.LogKingdomChallenged;
import org.renvaro.constants.group.model.logs.misc.challenge.LogKingdomChallenger;
import org.renvaro.constants.group.model.logs.misc.ranks.LogPlayerRankChange;
import org.renvaro.constants.group.model.logs.misc.ranks.LogRankChangeColor;
import org.renvaro.constants.group.model.logs.misc.ranks.LogRankChangeMaterial;
import org.renvaro.constants.group.model.logs.misc.ranks.LogRankChangeMaxClaims;
import org.renvaro.constants.group.model.logs.misc.ranks.LogRankChangeName;
import org.renvaro.constants.group.model.logs.misc.ranks.LogRankChangePriority;
import org.renvaro.constants.group.model.logs.misc.ranks.LogRankChangeSymbol;
import org.renvaro.constants.group.model.logs.misc.ranks.LogRankCreate;
import org.renvaro.constants.group.model.logs.misc.ranks.LogRankDelete;
import org.renvaro.constants.group.model.logs.misc.relations.LogKingdomRelationshipChangeEvent;
import org.renvaro.constants.group.model.logs.misc.renames.LogKingdomChangeLore;
import org.renvaro.constants.group.model.logs.misc.renames.LogKingdomChangeTag;
import org.renvaro.constants.group.model.logs.misc.renames.LogKingdomRename;
import org.renvaro.constants.group.model.logs.nations.LogKingdomNationJoin;
import org.renvaro.constants.group.model.logs.nations.LogKingdomNationLeave;
import org.renvaro.constants.group.model.logs.purchases.LogExtractorCollect;
import org.renvaro.constants.group.model.logs.purchases.LogWarppadTeleport;
import org.renvaro.constants.group.model.logs.purchases.LogKingdomUpgradeChampion;
import org.renvaro.constants.group.model.logs.purchases.LogKingdomUpgradeMisc;
import org.renvaro.constants.group.model.logs.purchases.LogKingdomUpgradePowerup;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogPurchaseStructure;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogPurchaseTurret;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogUpgradeStructure;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogUpgradeTurret;
import org.renvaro.constants.namespace.NamespacedRegistry;

/**
 * The plugin's own kinds of audit logs.
 */
public final class StandardAuditLogs {
    /**
     * Holds only the static registration method, so it is never instantiated.
     */
    private StandardAuditLogs() {}

    /**
     * Registers every kind of audit log of the plugin (in {@code Kingdoms.getAuditLogRegistry()} at the start).
     */
    public static void registerDefaults(NamespacedRegistry<AuditLogProvider> registry) {
        // Land events come first: claims, the two sides of an invasion, and unclaims.
        // LogKingdomInvaded and LogKingdomInvader are separate kinds with their own namespaces, so
        // both must be registered. A kind left out of this list has no provider in the registry to
        // build its empty entry from when saved logs are read.
        registry.register(LogKingdomClaim.PROVIDER);
        // Outpost item purchases and turret ammo purchases are registered among the land events.
        // The order here doesn't follow the package layout.
        registry.register(LogOutpostItemPurchase.PROVIDER);
        registry.register(LogTurretPurchaseAmmo.PROVIDER);
        registry.register(LogKingdomInvaded.PROVIDER);
        registry.register(LogKingdomInvader.PROVIDER);
        registry.register(LogKingdomUnclaim.PROVIDER);
        // Group-wide events from the misc package: server tax, shield purchases, champion and king
        // changes, invitations, joins, kicks, leaves, pacifism state, resource point conversion,
        // and nexus moves.
        registry.register(LogGroupServerTaxPay.PROVIDER);
        registry.register(LogGroupShieldPurchaseEvent.PROVIDER);
        registry.register(LogKingdomChampionChange.PROVIDER);
        registry.register(LogKingdomInvite.PROVIDER);
        registry.register(LogKingdomJoin.PROVIDER);
        registry.register(LogKingdomKick.PROVIDER);
        registry.register(LogKingdomKingChange.PROVIDER);
        registry.register(LogKingdomLeave.PROVIDER);
        registry.register(LogKingdomPacifismStateChange.PROVIDER);
        registry.register(LogKingdomResourcePointsConvert.PROVIDER);
        registry.register(LogNexusMove.PROVIDER);
        // Both sides of a challenge are separate kinds, like the two invasion logs.
        registry.register(LogKingdomChallenged.PROVIDER);
        registry.register(LogKingdomChallenger.PROVIDER);
        // Rank events: a player's rank change, each rank attribute edit (color, material, max
        // claims, name, priority, symbol), and rank creation and deletion.
        registry.register(LogPlayerRankChange.PROVIDER);
        registry.register(LogRankChangeColor.PROVIDER);
        registry.register(LogRankChangeMaterial.PROVIDER);
        registry.register(LogRankChangeMaxClaims.PROVIDER);
        registry.register(LogRankChangeName.PROVIDER);
        registry.register(LogRankChangePriority.PROVIDER);
        registry.register(LogRankChangeSymbol.PROVIDER);
        registry.register(LogRankCreate.PROVIDER);
        registry.register(LogRankDelete.PROVIDER);
        // Relationship changes, then the renames package's lore, tag, and name changes.
        registry.register(LogKingdomRelationshipChangeEvent.PROVIDER);
        registry.register(LogKingdomChangeLore.PROVIDER);
        registry.register(LogKingdomChangeTag.PROVIDER);
        registry.register(LogKingdomRename.PROVIDER);
        // Joining and leaving a nation.
        registry.register(LogKingdomNationJoin.PROVIDER);
        registry.register(LogKingdomNationLeave.PROVIDER);
        // The purchases package: extractor collection, warppad teleports, and champion, misc, and
        // powerup upgrades.
        registry.register(LogExtractorCollect.PROVIDER);
        registry.register(LogWarppadTeleport.PROVIDER);
        registry.register(LogKingdomUpgradeChampion.PROVIDER);
        registry.register(LogKingdomUpgradeMisc.PROVIDER);
        registry.register(LogKingdomUpgradePowerup.PROVIDER);
        // The kingdomitem sub-package: buying and upgrading structures and turrets.
        registry.register(LogPurchaseStructure.PROVIDER);
        registry.register(LogPurchaseTurret.PROVIDER);
        registry.register(LogUpgradeStructure.PROVIDER);
        registry.register(LogUpgradeTurret.PROVIDER);
    }
}

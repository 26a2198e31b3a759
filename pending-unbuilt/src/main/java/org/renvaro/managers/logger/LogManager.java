/*
 * Turns kingdom and nation events into two kinds of records: plain text lines written through
 * KingdomsLogger.getMain(), and structured AuditLog entries added to the affected group with
 * Group.log. Most handlers run at MONITOR and skip cancelled events, so they record the outcome
 * other listeners settled on. An event can opt out of its audit entry through a metadata flag that
 * dontLog sets and log reads. Upgrades, kingdom item purchases and outpost purchases are not
 * written at once. They are gathered in the shared static collectors map, keyed by player id, then
 * event or log class, then an item key. Each new event updates its collector and passes it a
 * delayed task that removes the entry and writes one merged entry.
 */
package org.renvaro.managers.logger;

import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.lands.LogKingdomClaim;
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
import org.renvaro.constants.group.model.logs.purchases.LogKingdomUpgrade;
import org.renvaro.constants.group.model.logs.purchases.LogKingdomUpgradeChampion;
import org.renvaro.constants.group.model.logs.purchases.LogKingdomUpgradeMisc;
import org.renvaro.constants.group.model.logs.purchases.LogKingdomUpgradePowerup;
import org.renvaro.constants.group.model.logs.purchases.LogOutpostItemPurchase;
import org.renvaro.constants.group.model.logs.purchases.LogWarppadTeleport;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogKingdomItemPurchase;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogTurretPurchaseAmmo;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogUpgradeStructure;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogUpgradeTurret;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.objects.Extractor;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomInvite;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.renvaro.events.general.ChampionChangeEvent;
import org.renvaro.events.general.GroupRelationshipChangeEvent;
import org.renvaro.events.general.GroupRenameEvent;
import org.renvaro.events.general.GroupRenameTagEvent;
import org.renvaro.events.general.GroupResourcePointConvertEvent;
import org.renvaro.events.general.GroupServerTaxPayEvent;
import org.renvaro.events.general.GroupShieldPurchaseEvent;
import org.renvaro.events.general.KingdomCreateEvent;
import org.renvaro.events.general.KingdomDisbandEvent;
import org.renvaro.events.general.KingdomInviteEvent;
import org.renvaro.events.general.KingdomKingChangeEvent;
import org.renvaro.events.general.KingdomLoreChangeEvent;
import org.renvaro.events.general.KingdomPacifismStateChangeEvent;
import org.renvaro.events.general.nation.NationCreateEvent;
import org.renvaro.events.general.nation.NationDisbandEvent;
import org.renvaro.events.general.ranks.PlayerRankChangeEvent;
import org.renvaro.events.general.ranks.RankColorChangeEvent;
import org.renvaro.events.general.ranks.RankCreateEvent;
import org.renvaro.events.general.ranks.RankDeleteEvent;
import org.renvaro.events.general.ranks.RankMaterialChangeEvent;
import org.renvaro.events.general.ranks.RankMaxClaimsChangeEvent;
import org.renvaro.events.general.ranks.RankNameChangeEvent;
import org.renvaro.events.general.ranks.RankPriorityChangeEvent;
import org.renvaro.events.general.ranks.RankSymbolChangeEvent;
import org.renvaro.events.general.upgrade.KingdomChampionUpgradeUpgradeEvent;
import org.renvaro.events.general.upgrade.KingdomMiscUpgradeUpgradeEvent;
import org.renvaro.events.general.upgrade.KingdomPowerupUpgradeEvent;
import org.renvaro.events.general.upgrade.KingdomUpgradeUpgradeEvent;
import org.renvaro.events.general.upgrade.UpgradableUpgradeEvent;
import org.renvaro.events.invasion.KingdomInvadeEndEvent;
import org.renvaro.events.invasion.KingdomInvadeEvent;
import org.renvaro.events.items.KingdomItemUpgradeEvent;
import org.renvaro.events.items.structures.ExtractorCollectEvent;
import org.renvaro.events.items.structures.OutpostPurchaseItemEvent;
import org.renvaro.events.items.structures.WarpPadTeleportEvent;
import org.renvaro.events.items.turrets.TurretAmmoFillEvent;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.NexusMoveEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.events.masswar.MassWarEndEvent;
import org.renvaro.events.masswar.MassWarStartEvent;
import org.renvaro.events.members.KingdomJoinEvent;
import org.renvaro.events.members.KingdomKickEvent;
import org.renvaro.events.members.KingdomLeaveEvent;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.events.members.NationJoinEvent;
import org.renvaro.events.members.NationLeaveEvent;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.utils.time.TimeUtils;

/**
 * Raw types are needed because the collectors map is keyed by bare Class and collectUpgrade takes
 * a bare Function.
 */
@SuppressWarnings("rawtypes")
public final class LogManager implements Listener {

    /**
     * Metadata key on an event; the value true suppresses the audit entries of the handlers that
     * check log(event).
     */
    public static final Namespace DONT_LOG_NAMESPACE = Namespace.kingdoms("DONT_LOG");

    /**
     * Callers mark an event before it is fired. Handlers that test log(e) then skip the group
     * audit entry. Several handlers still write their text line, and the handlers that never call
     * log(e) ignore the flag entirely.
     */
    public static void dontLog(KingdomsEvent event) {
        event.getMetadata().put(DONT_LOG_NAMESPACE, true);
    }

    /**
     * Returns false only when the metadata holds a Boolean true. A missing key, any non-Boolean
     * value (for example the string "true") or Boolean false all mean the event is logged.
     */
    public static boolean log(KingdomsEvent event) {
        Object object = event.getMetadata(DONT_LOG_NAMESPACE);

        if (object == null) return true;
        if (!(object instanceof Boolean)) return true;

        boolean dontLog = (boolean) object;
        return !dontLog;
    }

    /**
     * Runs at the default priority and without ignoreCancelled, unlike most handlers here. It only
     * writes a text line, naming the kingdom and its king.
     */
    @EventHandler
    public final void onKingdomCreate(KingdomCreateEvent e) {
        KingdomsLogger.getMain().log("A kingdom named " + e.getKingdom().getName() + " has been created for " + e.getKingdom().getKing().getOfflinePlayer().getName());
    }

    /**
     * Writes only a text line with the disband reason's enum name; no audit entry is added to the
     * kingdom.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onKingdomCreate(KingdomDisbandEvent e) {
        KingdomsLogger.getMain().log(e.getKingdom().getName() + " has been disbanded for " + e.getReason().name());
    }

    /**
     * Like the kingdom creation handler, this uses the default priority and does not skip
     * cancelled events. It records the nation and its capital kingdom.
     */
    @EventHandler
    public final void onNationCreate(NationCreateEvent e) {
        KingdomsLogger.getMain().log("A nation named " + e.getNation().getName() + " has been created with capital " + e.getNation().getCapital().getName());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onNationDisband(NationDisbandEvent e) {
        KingdomsLogger.getMain().log(e.getNation().getName() + " has been disbanded for " + e.getReason().name());
    }

    /**
     * Writes the text line on every join. The audit entry depends on log(e).
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onKingdomMemberJoin(KingdomJoinEvent e) {
        OfflinePlayer offlinePlayer = e.getPlayer().getOfflinePlayer();
        // The invite is read from the event's metadata. When none is stored there, it is null and
        // the audit entry gets a null sender.
        KingdomInvite invite = (KingdomInvite) e.getMetadata(KingdomInvite.NAMESPACE);

        KingdomsLogger.getMain().log(offlinePlayer.getName() + " has joined " + e.getKingdom().getName() + " kingdom.");
        if (log(e)) {
            e.getKingdom().log(new LogKingdomJoin(offlinePlayer.getUniqueId(), invite == null ? null : invite.getSender()));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onKingdomMemberLeave(KingdomLeaveEvent e) {
        // Kicks return early here because the KingdomKickEvent handler records them together with
        // the kicker.
        if (e.getReason() == LeaveReason.KICKED) return;
        OfflinePlayer offlinePlayer = e.getPlayer().getOfflinePlayer();
        // The kingdom comes from the player's current kingdom, not from the event.
        Group kingdom = e.getPlayer().getKingdom();

        KingdomsLogger.getMain().log(offlinePlayer.getName() + " has left " + kingdom.getName() + " kingdom for " + e.getReason().name());
        if (log(e)) {
            kingdom.log(new LogKingdomLeave(offlinePlayer.getUniqueId(), e.getReason()));
        }
    }

    /**
     * Audit entry first, text line second; only the audit entry honours the dontLog flag.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onKingdomMemberLeave(KingdomKickEvent e) {
        OfflinePlayer offlinePlayer = e.getPlayer().getOfflinePlayer();
        Group kingdom = e.getPlayer().getKingdom();

        if (log(e)) {
            kingdom.log(new LogKingdomKick(offlinePlayer.getUniqueId(), e.getReason(), e.getKicker().getUniqueId()));
        }

        KingdomsLogger.getMain().log(offlinePlayer.getName() + " has been kicked out of " + kingdom.getName() + " kingdom by " + e.getKicker().getName());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onClaimEvent(ClaimLandEvent e) {
        // Claims caused by an invasion return early; the invasion end handler records those as
        // LogKingdomInvaded and LogKingdomInvader entries instead.
        if (e.getReason() == ClaimLandEvent.Reason.INVASION) return;
        // Claims made without a player produce a null id in the entry.
        UUID uid = e.getPlayer() == null ? null : e.getPlayer().getId();
        Group kingdom = e.getKingdom();

        if (log(e)) {
            kingdom.log(new LogKingdomClaim(uid, e.getLandLocations()));
        }

    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onunClaimEvent(UnclaimLandEvent e) {
        if (e.getReason() == UnclaimLandEvent.Reason.INVASION) return;
        UUID uid = e.getPlayer() == null ? null : e.getPlayer().getId();
        Group kingdom = e.getKingdom();

        if (log(e)) {
            kingdom.log(new LogKingdomUnclaim(uid, e.getLandLocations()));
        }
    }

    /**
     * The audit entry stores only the nation's id, while the text line uses both names.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onKingdomJoinNation(NationJoinEvent e) {
        Group kingdom = e.getKingdom();

        if (log(e)) {
            kingdom.log(new LogKingdomNationJoin(e.getNation().getId()));
        }

        KingdomsLogger.getMain().log(e.getKingdom().getName() + " kingdom has joined " + e.getNation().getName() + " nation.");
    }

    /**
     * Same shape as the join handler; the text line adds the leave reason's enum name.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onKingdomLeaveNation(NationLeaveEvent e) {
        Group kingdom = e.getKingdom();

        if (log(e)) {
            kingdom.log(new LogKingdomNationLeave(e.getNation().getId()));
        }

        KingdomsLogger.getMain().log(e.getKingdom().getName() + " kingdm has left " + e.getNation().getName() + " nation for " + e.getReason().name());
    }

    /**
     * Mass war start and end are recorded only as text lines, with no group audit entry.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void masswarStart(MassWarStartEvent e) {
        KingdomsLogger.getMain().log("Masswar has started");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void masswarEnd(MassWarEndEvent e) {
        KingdomsLogger.getMain().log("Masswar has ended");
    }

    /**
     * Only the text line is written when an invasion starts. The location is the invasion's start
     * location reduced to chunk coordinates by SimpleChunkLocation.of.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onInvade(KingdomInvadeEvent e) {
        Invasion i = e.getInvasion();
        SimpleChunkLocation l = SimpleChunkLocation.of(i.getStartLocation());
        KingdomsLogger.getMain().log(i.getInvaderPlayer().getName() + " from " + i.getAttacker().getName() + " kingdom has started invading " + i.getDefender().getName() + " kingdom at " + l.getWorld() + ", " + l.getX() + l.getZ());
    }

    /**
     * Non-kingdom groups return early. The entry stores the points before and after the conversion
     * as the current total and the current total plus the event amount. For example, 100 points
     * and an amount of 50 are recorded as 100 to 150.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onRpDonate(GroupResourcePointConvertEvent e) {
        Group kingdom = e.getGroup();
        if (!(kingdom instanceof Kingdom)) return;

        if (log(e)) {
            kingdom.log(new LogKingdomResourcePointsConvert(e.getKingdomPlayer().getId(), kingdom.getResourcePoints(), kingdom.getResourcePoints() + e.getAmount()));
        }
    }

    /**
     * Renames of groups that are not kingdoms are ignored. The entry keeps the renaming player and
     * the old and new names.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onKingdomRename(GroupRenameEvent e) {
        Group group = e.getGroup();
        if (!(group instanceof Kingdom)) return;

        if (log(e)) {
            group.log(new LogKingdomRename(e.getPlayer().getId(), e.getOldName(), e.getNewName()));
        }
    }

    /**
     * Same pattern as the rename handler, storing the old and new lore.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onLoreChange(KingdomLoreChangeEvent e) {
        Group group = e.getGroup();
        if (!(group instanceof Kingdom)) return;

        if (log(e)) {
            group.log(new LogKingdomChangeLore(e.getPlayer().getId(), e.getOldLore(), e.getNewLore()));
        }
    }

    /**
     * Tag changes follow the rename pattern, with old and new tag, and only for kingdoms.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onLoreChange(GroupRenameTagEvent e) {
        Group group = e.getGroup();
        if (!(group instanceof Kingdom)) return;

        if (log(e)) {
            group.log(new LogKingdomChangeTag(e.getPlayer().getId(), e.getOldTag(), e.getNewTag()));
        }
    }

    /**
     * Moves that produce a national nexus return early, as do moves with no player.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onNexusMove(NexusMoveEvent e) {
        if (e.getNewStructure().getStyle().getType().isNationalNexus()) return;
        KingdomPlayer player = e.getPlayer();
        if (player == null) return;

        // The kingdom to log to is taken from the player who moved the nexus.
        Group kingdom = player.getKingdom();
        if (log(e)) {
            kingdom.log(new LogNexusMove(player.getId(), e.getFrom(), e.getTo()));
        }
    }

    /**
     * Goes through the batching in collectUpgrade. The entry's old level, new level and cost come
     * from the collector, so several quick upgrades of the same misc upgrade become one entry.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onMiscUpgradeUpgrade(KingdomMiscUpgradeUpgradeEvent e) {
        logUpgrade(e, (collector) -> new LogKingdomUpgradeMisc(collector.getOldLevel(), e.getUpgrade(), e.getPlayer().getId(), collector.getResourcePointsCost(), collector.getNewLevel()));
    }

    /**
     * No dontLog check here. Changes without a player are skipped, and otherwise both an audit
     * entry and a text line are written.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onPacifismStateChange(KingdomPacifismStateChangeEvent e) {
        Group kingdom = e.getKingdom();
        KingdomPlayer player = e.getPlayer();
        if (player == null) return;

        kingdom.log(new LogKingdomPacifismStateChange(player.getId(), e.isPacifist()));
        KingdomsLogger.getMain().log(player.getOfflinePlayer().getName() + " has changed their kingdom " + kingdom.getName() + " pacifism state: " + e.isPacifist());
    }

    /**
     * Only kingdom pairs are handled. When the first group is a Kingdom, the second is cast to
     * Kingdom as well.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onPacifismStateChange(GroupRelationshipChangeEvent e) {
        if (e.getFirst() instanceof Kingdom) {
            Kingdom kingdom = ((Kingdom) e.getFirst());
            Kingdom other = (Kingdom) e.getSecond();

            // The old relation is read from the first kingdom before either entry is written. Both
            // entries use this same value.
            KingdomRelation from = kingdom.getRelationWith(other);

            // Each side gets its own entry that names the other kingdom, so the change appears in
            // both audit logs.
            kingdom.log(new LogKingdomRelationshipChangeEvent(other, from, e.getNewRelation()));
            other.log(new LogKingdomRelationshipChangeEvent(kingdom, from, e.getNewRelation()));
        }
    }

    /**
     * The shield times are derived like the resource point convert: old is the kingdom's current
     * shield time left, new is that plus the purchased duration. The resource point cost is stored
     * alongside.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onShieldPurchase(GroupShieldPurchaseEvent e) {
        if (!(e.getGroup() instanceof Kingdom)) return;
        Kingdom kingdom = (Kingdom) e.getGroup();

        kingdom.log(new LogGroupShieldPurchaseEvent(e.getPlayer().getId(), kingdom.getShieldTimeLeft(), kingdom.getShieldTimeLeft() + e.getShieldDuration(), e.getResourcePointsCost()));
    }

    /**
     * The old king id is read from the kingdom at MONITOR time. The new king comes from the event,
     * together with the reason.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onKingChange(KingdomKingChangeEvent e) {
        Kingdom kigndom = e.getKigndom();

        kigndom.log(new LogKingdomKingChange(kigndom.getKingId(), e.getNewKing().getId(), e.getReason()));
    }

    /**
     * Rank changes with no acting player return early, so only changes made by a player are
     * audited.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onRankChange(PlayerRankChangeEvent e) {
        Group group = e.getGroup();
        KingdomPlayer by = e.getByPlayer();

        if (by == null) return;

        group.log(new LogPlayerRankChange(e.getPlayer(), e.getOldRank(), e.getRank(), by.getId()));
    }

    /**
     * Records the invited player, the inviter and the invite's accept time. The dontLog flag is
     * not checked.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onInvite(KingdomInviteEvent e) {
        Group group = e.getKingdom();
        group.log(new LogKingdomInvite(e.getPlayer().getId(), e.getInviter().getId(), e.getAcceptTime()));
    }

    /**
     * The rank handlers from here on each add one entry with the acting player, the rank and the
     * changed value. None of them checks the dontLog flag.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onRankCreate(RankCreateEvent e) {
        e.getGroup().log(new LogRankCreate(e.getPlayer(), e.getRank()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onRankDelete(RankDeleteEvent e) {
        e.getGroup().log(new LogRankDelete(e.getPlayer(), e.getRank()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onRankNameChange(RankNameChangeEvent e) {
        e.getGroup().log(new LogRankChangeName(e.getPlayer(), e.getRank(), e.getNewName()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onRankSymbolChange(RankSymbolChangeEvent e) {
        e.getGroup().log(new LogRankChangeSymbol(e.getPlayer(), e.getRank(), e.getNewSymbol()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onRankColorChange(RankColorChangeEvent e) {
        e.getGroup().log(new LogRankChangeColor(e.getPlayer(), e.getRank(), e.getNewColor()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onRankPriorityChange(RankPriorityChangeEvent e) {
        e.getGroup().log(new LogRankChangePriority(e.getPlayer(), e.getRank(), e.getNewPriority()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onRankMaxClaimsChange(RankMaxClaimsChangeEvent e) {
        e.getGroup().log(new LogRankChangeMaxClaims(e.getPlayer(), e.getRank(), e.getNewMaxClaims()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onRankMaterialChange(RankMaterialChangeEvent e) {
        e.getGroup().log(new LogRankChangeMaterial(e.getPlayer(), e.getRank(), e.getNewMaterial()));
    }

    /**
     * Champion upgrades are batched like misc upgrades. They sit under their own event class in
     * the collectors map, so they never merge with the other upgrade kinds.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onChampionUpgradeUpgrade(KingdomChampionUpgradeUpgradeEvent e) {
        logUpgrade(e, collector -> new LogKingdomUpgradeChampion(collector.getOldLevel(), e.getUpgrade(), e.getPlayer().getId(), collector.getResourcePointsCost(), collector.getNewLevel()));
    }

    /**
     * Powerup upgrades are batched the same way, keyed by the upgrade being raised.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onPowerupUpgradeUpgrade(KingdomPowerupUpgradeEvent e) {
        logUpgrade(e, collector -> new LogKingdomUpgradePowerup(collector.getOldLevel(), e.getUpgrade(), e.getPlayer().getId(), collector.getResourcePointsCost(), collector.getNewLevel()));
    }

    // Pending batched log collectors: player id -> event/log class -> key -> collector.
    private static final HashMap<UUID, Map<Class, Map<Object, Object>>> collectors = new HashMap<>();
    /**
     * Five seconds, converted to server ticks by TimeUtils. Every batch in this class waits this
     * long for further events.
     */
    private static final long batchDelayTicks = TimeUtils.millisToTicks(Duration.ofSeconds(5).toMillis());

    /**
     * Uses the upgrade object as the batch key, so two different upgrades by the same player
     * collect separately.
     */
    private static void logUpgrade(KingdomUpgradeUpgradeEvent e, Function<UpgradeLogCollector, LogKingdomUpgrade> logger) {
        Group group = e.getGroup();
        collectUpgrade(group, e, e.getUpgrade(), logger);
    }

    // Repeated upgrades by the same player are merged into a single log entry once the delay passes.
    private static void collectUpgrade(Group group, UpgradableUpgradeEvent e, Object key, Function logger) {
        // With the dontLog flag set, the event is neither collected nor logged.
        if (!log(e)) return;

        // The nesting by player id and then concrete event class keeps batches apart. Different
        // players never share a collector, and neither do different upgrade kinds with equal keys.
        Map<Object, Object> coll = collectors.computeIfAbsent(e.getPlayer().getId(), (i) -> new HashMap<>())
                .computeIfAbsent(e.getClass(), (c) -> new HashMap<>());
        // The collector is created only for the first event of a batch, so its old level stays
        // that event's old level. Later events change only the new level and the cost. For
        // example, upgrades 1 to 2 and then 2 to 3 inside the window give one entry from 1 to 3.
        final UpgradeLogCollector collector = (UpgradeLogCollector) coll.computeIfAbsent(key, k -> new UpgradeLogCollector(e.getOldLevel()));

        collector.setNewLevel(e.getNewLevel());
        collector.addResourcePointsCost(e.getResourcePointsCost());
        // The task first removes the key from the inner map, so an event arriving after the flush
        // starts a new collector. It then turns the collector into a log entry with the supplied
        // function.
        collector.setTask(batchDelayTicks, () -> {
            coll.remove(key);
            group.log((AuditLog) logger.apply(collector));
        });
    }

    /**
     * Called from outside this class with an already built purchase log. It batches by the log's
     * player id, the log's class and the item style name, adding up amounts and resource point
     * costs. Unlike the event paths, it has no dontLog check.
     */
    public static void handlePurchase(Group group, LogKingdomItemPurchase log, Function<BulkKingdomItemPurchaseLogCollector, LogKingdomItemPurchase> logger) {
        final String styleName = log.getStyle().getName();
        Map<Object, Object> coll = collectors.computeIfAbsent(log.getPlayerId(), id -> new HashMap<>())
                .computeIfAbsent(log.getClass(), (c) -> new HashMap<>());
        final BulkKingdomItemPurchaseLogCollector collector = (BulkKingdomItemPurchaseLogCollector) coll
                .computeIfAbsent(styleName, s -> new BulkKingdomItemPurchaseLogCollector());

        collector.addAmount(log.getAmount());
        collector.addResourcePointCost(log.getResourcePoints());
        collector.setTask(batchDelayTicks, () -> {
            coll.remove(styleName);
            group.log(logger.apply(collector));
        });
    }

    /**
     * Handles both turrets and structures; any other kind of kingdom item returns without logging.
     * The turret entry passes null where the structure entry passes its display name.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onTurretUpgrade(KingdomItemUpgradeEvent e) {
        KingdomItem item = e.getItem();
        Function<UpgradeLogCollector, LogKingdomUpgrade> logger;

        if (item instanceof Turret) {
            logger = (collector) -> new LogUpgradeTurret(collector.getOldLevel(), e.getPlayer().getId(), collector.getResourcePointsCost(), collector.getNewLevel(), item.getLocation(), null, item.getStyle());
        } else if (item instanceof Structure) {
            logger = (collector) -> new LogUpgradeStructure(collector.getOldLevel(), e.getPlayer().getId(), collector.getResourcePointsCost(), collector.getNewLevel(), item.getLocation(), ((Structure) item).getDisplayName(), item.getStyle());
        } else return;

        // The group is the kingdom owning the item's land.
        Land land = item.getLand();
        Group group = land.getKingdom();

        // The item's location is the batch key, so repeated upgrades of one item merge while
        // upgrades of different items stay separate.
        collectUpgrade(group, e, item.getLocation(), logger);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onTurretAmmo(TurretAmmoFillEvent e) {
        if (!log(e)) return;

        Group group = e.getKingdomItem().getLand().getKingdom();
        // The item is cast to RangedTurret, so this handler relies on ammo fill events coming only
        // from ranged turrets.
        RangedTurret turret = (RangedTurret) e.getKingdomItem();

        // A fill without a player is recorded with a null id. The ammo value is read from the
        // turret when the handler runs.
        group.log(new LogTurretPurchaseAmmo(e.getCost(), e.getPlayer() == null ? null : e.getPlayer().getId(), e.getFillType(), turret.getLocation(), turret.getStyle(), turret.getAmmo(), e.getAmount()));
    }

    /**
     * Champion type changes are logged even without a player, using a null id.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onChampionTypeChange(ChampionChangeEvent e) {
        if (!log(e)) return;
        e.getKingdom().log(new LogKingdomChampionChange(e.getPlayer() == null ? null : e.getPlayer().getId(), e.getOldType(), e.getNewType()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onServerTax(GroupServerTaxPayEvent e) {
        // The dontLog check comes before the type check. Groups that are not kingdoms return early
        // either way.
        if (!log(e)) return;
        Group group = e.getGroup();

        if (!(group instanceof Kingdom)) return;
        group.log(new LogGroupServerTaxPay(e.getAmount()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onWarpPadTeleport(WarpPadTeleportEvent e) {
        if (!log(e)) return;
        KingdomItem item = e.getKingdomItem();
        Land land = item.getLand();
        // Pads on missing or unclaimed land return early, because there is no kingdom to write to.
        if (land == null || !land.isClaimed()) return;
        Kingdom kingdom = land.getKingdom();

        // Records the source pad, the destination pad, the event location and the fuel cost.
        kingdom.log(new LogWarppadTeleport(e.getPlayer().getId(), item.getLocation(), e.getToItem().getLocation(), e.getLocation(), e.getFuelCost()));
    }

    /**
     * Outpost purchases are batched per player and outpost location, and each purchase is added to
     * the collector.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onOutpostItemPurchase(OutpostPurchaseItemEvent e) {
        if (!log(e)) return;

        KingdomItem item = e.getItem();
        KingdomPlayer player = e.getPlayer();
        SimpleLocation loc = item.getLocation();

        Map<Object, Object> coll = collectors
                .computeIfAbsent(player.getId(), (i) -> new HashMap<>())
                .computeIfAbsent(e.getClass(), (c) -> new HashMap<>());
        OutpostPurchaseLogCollector collector = (OutpostPurchaseLogCollector) coll
                .computeIfAbsent(loc, l -> new OutpostPurchaseLogCollector());

        collector.addPurchase(e.getPurchase());
        collector.setTask(batchDelayTicks, () -> {
            coll.remove(loc);
            // The group is looked up from the player when the task runs, not when the purchase
            // happened.
            Group group = player.getKingdom();
            long resourcePointCost = 0;

            // The collector's purchases map is raw, so its values are cast. The batch's total cost
            // is the sum over them: purchases costing 30 and 45 give 75.
            for (LogOutpostItemPurchase.Purchase value : (Collection<LogOutpostItemPurchase.Purchase>) collector.purchases.values()) {
                resourcePointCost += value.getResourcePointsCost();
            }

            // The whole purchases map goes into the entry, together with the summed cost and the
            // outpost location.
            group.log(new LogOutpostItemPurchase(item.getLocation(), resourcePointCost, e.getPlayer().getId(), collector.purchases));
        });
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onExtractorCollect(ExtractorCollectEvent e) {
        if (!log(e)) return;
        // Collections without a player return early, as do collections from extractors on missing
        // or unclaimed land.
        if (e.getPlayer() == null) return;
        Extractor item = e.getItem();
        Land land = item.getLand();
        if (land == null || !land.isClaimed()) return;
        Kingdom kingdom = land.getKingdom();

        // The collected amount is read from the extractor itself, not from the event.
        kingdom.log(new LogExtractorCollect(item.getCollectedResourcePoints(), e.getPlayer().getId(), item.getLocation()));
    }

    /**
     * Both sides of the invasion get an audit entry, the defender an invaded entry and the
     * attacker an invader entry. The text line adds the invasion's result.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onInvade(KingdomInvadeEndEvent e) {
        if (!log(e)) return;

        Invasion i = e.getInvasion();
        // The location is again the start location reduced to chunk coordinates, the same as in
        // the invasion start handler.
        SimpleChunkLocation l = SimpleChunkLocation.of(i.getStartLocation());

        i.getDefender().log(new LogKingdomInvaded(i));
        i.getAttacker().log(new LogKingdomInvader(i));

        KingdomsLogger.getMain().log(i.getInvaderPlayer().getName() + " from " + i.getAttacker().getName() + " invasion with " + i.getDefender().getName() + " kingdom at " + l.getWorld() + ", " + l.getX() + l.getZ() + " result: " + i.getResult().name());
    }

}

/*
 * Turns plugin events into kingdom audit logs, kingdom statistics and plain server log lines,
 * listening at MONITOR priority and skipping cancelled events in most handlers. Each handler reads
 * what it needs from its event and, in most cases, checks log(event) first, so a caller can mark
 * an event with dontLog to keep it out of the audit log while statistics and console lines may
 * still be written. Upgrades, kingdom item purchases and outpost purchases go through one shared
 * static map of pending collectors keyed by player, class and target, so repeated actions on the
 * same target are merged and then written as one log after a delay. A save hook registered in the
 * static initializer makes every pending collector write its log at once, so a signalled save does
 * not drop entries still waiting.
 */
package org.renvaro.managers.logger;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.renvaro.constants.base.KingdomsObject;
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
import org.renvaro.constants.land.KingdomBlock;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.objects.Extractor;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomInvite;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.stats.DefaultStats;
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
import org.renvaro.events.items.KingdomBuildingUpgradeEvent;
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
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.utils.time.TimeUtils;

/**
 * Registered as a Bukkit listener; the handlers are instance methods, but all shared state (the
 * pending collectors and the delay) is static, so every instance works on the same pending map.
 */
public final class LogAndStatsManager implements Listener {
    /**
     * Metadata key that dontLog sets to true on an event; log(event) returns false only when this
     * key holds Boolean true.
     */
    public static final Namespace DONT_LOG_NAMESPACE = Namespace.kingdoms("DONT_LOG");

    // Stores logs until it gets collected into one collectable value
    private static final Map<UUID, Map<Class<?>, Map<Object, PendingLog>>> pendingCollectors = new HashMap<>();
    /**
     * Five seconds, converted first to milliseconds (5000) and then to server ticks through
     * TimeUtils, used as the delay handed to each collector's setTask.
     */
    private static final long collectDelayTicks = TimeUtils.millisToTicks(Duration.ofSeconds(5).toMillis());

    static {
        // Ensure if the server reloads that we will not lost pending logs
        Kingdoms.get().getDataCenter().addSignalledSaveHook(Namespace.kingdoms("LOGS_BULK_COLLECTOR"), () -> {
            for (Map<Class<?>, Map<Object, PendingLog>> map : pendingCollectors.values()) {
                for (Map<Object, PendingLog> collectors : map.values()) {
                    for (PendingLog pendingLog : collectors.values()) {
                        // Forces each pending collector to write its log immediately instead of
                        // waiting for its scheduled task.
                        pendingLog.logNow();
                    }
                }
            }
        });
    }

    /**
     * Marks an event so that every handler here which checks log(event) leaves it out of the audit
     * log; handlers that never call log(event) still record it.
     */
    public static void dontLog(KingdomsEvent event) {
        event.getMetadata().put(DONT_LOG_NAMESPACE, true);
    }

    /**
     * Example: no metadata gives true, a String value gives true, Boolean.FALSE gives true, and
     * only Boolean.TRUE gives false, so anything other than an explicit true keeps logging on.
     */
    public static boolean log(KingdomsEvent event) {
        Object metadata = event.getMetadata(DONT_LOG_NAMESPACE);
        if (metadata == null) return true;
        if (!(metadata instanceof Boolean)) return true;
        if (!(boolean) metadata) return true;

        return false;
    }

    /**
     * Writes a plain text line to the main KingdomsLogger; this is separate from the per-kingdom
     * audit log and is never suppressed by dontLog.
     */
    private static void logMessage(String nope) {
        KingdomsLogger.getMain().log(nope);
    }

    @EventHandler
    public final void onKingdomCreate(KingdomCreateEvent event) {
        // A kingdom with no king is reported as server-managed and the method returns before any
        // player name is read.
        KingdomPlayer king = event.getKingdom().getKing();
        if (king == null) {
            logMessage("A server-managed kingdom named " + event.getKingdom().getName() + " was created.");
            return;
        }

        logMessage("A kingdom named " + event.getKingdom().getName() + " has been created for " + king.getOfflinePlayer().getName());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingdomCreate(KingdomDisbandEvent event) {
        // The disband reason is written by its enum constant name.
        logMessage(event.getKingdom().getName() + " has been disbanded for " + event.getReason().name());
    }

    @EventHandler
    public final void onNationCreate(NationCreateEvent event) {
        // Assumes the new nation already has a capital, since its name is read without a null
        // check.
        logMessage("A nation named " + event.getNation().getName() + " has been created with capital " + event.getNation().getCapital().getName());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onNationDisband(NationDisbandEvent event) {
        logMessage(event.getNation().getName() + " has been disbanded for " + event.getReason().name());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingdomMemberJoin(KingdomJoinEvent event) {
        OfflinePlayer pl = event.getPlayer().getOfflinePlayer();
        // The invite is read from the event metadata under the invite namespace; when it is
        // absent, the join log records a null sender.
        KingdomInvite invite = (KingdomInvite) event.getMetadata(KingdomInvite.NAMESPACE);
        Kingdom kingdom = event.getKingdom();

        logMessage(pl.getName() + " has joined " + kingdom.getName() + " kingdom.");

        // The member total is incremented before the log(event) check, so joins marked with
        // dontLog still count in the statistics.
        kingdom.getStatistics().inc(DefaultStats.Kingdom.MEMBERS_TOTAL);

        if (log(event)) kingdom.log(new LogKingdomJoin(pl.getUniqueId(), invite == null ? null : invite.getSender()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingdomMemberLeave(KingdomLeaveEvent event) {
        // Kicks are skipped here because the KingdomKickEvent handler below writes both the audit
        // entry and the console line for them.
        if (event.getReason() == LeaveReason.KICKED) return;
        OfflinePlayer pl = event.getPlayer().getOfflinePlayer();
        // The kingdom is taken from the player rather than from the event, so the player must
        // still be attached to it when this MONITOR handler runs.
        Kingdom kingdom = event.getPlayer().getKingdom();

        logMessage(pl.getName() + " has left " + kingdom.getName() + " kingdom for " + event.getReason().name());

        if (log(event)) kingdom.log(new LogKingdomLeave(pl.getUniqueId(), event.getReason()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingdomMemberLeave(KingdomKickEvent event) {
        OfflinePlayer pl = event.getPlayer().getOfflinePlayer();
        Kingdom kingdom = event.getPlayer().getKingdom();

        // Records the kicked player's id, the kick reason and the kicker's id; the console line is
        // written afterwards whether or not logging is suppressed.
        if (log(event))
            kingdom.log(new LogKingdomKick(pl.getUniqueId(), event.getReason(), event.getKicker().getUniqueId()));

        logMessage(pl.getName() + " has been kicked out of " + kingdom.getName() + " kingdom by " + event.getKicker().getName());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onClaimEvent(ClaimLandEvent event) {
        // Claims made by an invasion are left out here; the invasion end handler writes the
        // invasion logs instead.
        if (event.getReason() == ClaimLandEvent.Reason.INVASION) return;
        // A claim with no player, such as one made by the server, is logged with a null player id.
        UUID player = event.getPlayer() == null ? null : event.getPlayer().getId();

        KingdomsObject kingdom = event.getKingdom();
        // Adds the number of claimed chunks, so claiming 4 chunks at once raises LANDS_TOTAL by 4;
        // this runs even when the event is marked with dontLog.
        kingdom.getStatistics().inc(DefaultStats.Kingdom.LANDS_TOTAL, event.getLandLocations().size());

        if (log(event)) kingdom.log(new LogKingdomClaim(player, event.getLandLocations()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onunClaimEvent(UnclaimLandEvent event) {
        // Unclaims caused by an invasion are skipped, in the same way as for claims; unlike
        // claims, unclaims change no statistic.
        if (event.getReason() == UnclaimLandEvent.Reason.INVASION) return;
        UUID player = event.getPlayer() == null ? null : event.getPlayer().getId();

        KingdomsObject kingdom = event.getKingdom();

        // The whole set of unclaimed locations goes into a single log entry.
        if (log(event)) kingdom.log(new LogKingdomUnclaim(player, event.getLandLocations()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingdomJoinNation(NationJoinEvent event) {
        KingdomsObject kingdom = event.getKingdom();
        // Only the nation's id is stored in the audit entry, while the console line uses the
        // names.
        if (log(event)) kingdom.log(new LogKingdomNationJoin(event.getNation().getId()));

        logMessage(event.getKingdom().getName() + " kingdom has joined " + event.getNation().getName() + " nation.");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingdomLeaveNation(NationLeaveEvent event) {
        KingdomsObject kingdom = event.getKingdom();
        if (log(event)) kingdom.log(new LogKingdomNationLeave(event.getNation().getId()));

        logMessage(event.getKingdom().getName() + " kingdm has left " + event.getNation().getName() + " nation for " + event.getReason().name());
    }

    //
    //  Masswar Start/End event
    //
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void masswarStart(MassWarStartEvent event) {
        logMessage("Masswar has started");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void masswarEnd(MassWarEndEvent event) {
        logMessage("Masswar has ended");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onInvade(KingdomInvadeEvent event) {
        Invasion data = event.getInvasion();
        // The invasion start location is reduced to its chunk, so the console line shows the world
        // plus the chunk X and Z, not block coordinates.
        SimpleChunkLocation location = SimpleChunkLocation.of(data.getStartLocation());

        logMessage(data.getInvaderPlayer().getName() + " from " + data.getAttacker().getName() + " kingdom has started invading " + data.getDefender().getName() +
                " kingdom at " + location.getWorld() + ", " + location.getX() + ", " + location.getZ());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onRpDonate(GroupResourcePointConvertEvent event) {
        // Only kingdoms get a resource point conversion entry; any other group type is ignored.
        if (!(event.getGroup() instanceof Kingdom)) return;
        Kingdom kingdom = (Kingdom) event.getGroup();

        // Records the kingdom's resource points as read now and that value plus the event amount;
        // for example 100 points with an amount of 25 logs 100 and 125.
        if (log(event))
            event.getGroup().log(new LogKingdomResourcePointsConvert(event.getKingdomPlayer().getId(), kingdom.getResourcePoints().get(),
                    kingdom.getResourcePoints().get() + event.getAmount()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingdomRename(GroupRenameEvent event) {
        // Renames of groups that are not kingdoms are not logged.
        if (!(event.getGroup() instanceof Kingdom)) return;

        if (log(event))
            event.getGroup().log(new LogKingdomRename(event.getPlayer().getId(), event.getOldName(), event.getNewName()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onLoreChange(KingdomLoreChangeEvent event) {
        if (!(event.getGroup() instanceof Kingdom)) return;

        // Stores the player id along with the old and new lore.
        if (log(event)) event.getGroup().log(new LogKingdomChangeLore(event.getPlayer().getId(), event.getOldLore(), event.getNewLore()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onLoreChange(GroupRenameTagEvent event) {
        if (!(event.getGroup() instanceof Kingdom)) return;

        // Handles tag changes despite the method name, again only for kingdoms.
        if (log(event)) event.getGroup().log(new LogKingdomChangeTag(event.getPlayer().getId(), event.getOldTag(), event.getNewTag()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onNexusMove(NexusMoveEvent event) {
        // Moves of a national nexus are skipped, as are moves with no player, because the kingdom
        // is taken from that player.
        if (event.getNewStructure().getStyle().getType().isNationalNexus()) return;
        KingdomPlayer player = event.getPlayer();
        if (player == null) return;

        KingdomsObject kingdom = event.getPlayer().getKingdom();

        if (log(event)) kingdom.log(new LogNexusMove(player.getId(), event.getFrom(), event.getTo()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onMiscUpgradeUpgrade(KingdomMiscUpgradeUpgradeEvent event) {
        // The resource point cost and both levels come from the merged collector, while the
        // upgrade and the player id come from this event.
        logUpgrade(event, c -> new LogKingdomUpgradeMisc(c.getResourcePointsCost(), event.getUpgrade(), event.getPlayer().getId(), c.getOldLevel(), c.getNewLevel()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onPacifismStateChange(KingdomPacifismStateChangeEvent event) {
        Kingdom kingdom = event.getKingdom();
        KingdomPlayer player = event.getPlayer();
        if (player == null) return;

        // Written without a log(event) check, and only when a player caused the change.
        kingdom.log(new LogKingdomPacifismStateChange(player.getId(), event.isPacifist()));
        logMessage(player.getOfflinePlayer().getName() + " has changed their kingdom " + kingdom.getName() + " pacifism state: " + event.isPacifist());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onPacifismStateChange(GroupRelationshipChangeEvent event) {
        if (!(event.getFirst() instanceof Kingdom)) return;
        Kingdom kingdom1 = (Kingdom) event.getFirst();
        Kingdom kingdom2 = (Kingdom) event.getSecond();

        // The old relation is read from the first kingdom's side, and that same value is stored in
        // both kingdoms' entries.
        KingdomRelation old = kingdom1.getRelationWith(kingdom2);

        // Each kingdom receives its own entry naming the other kingdom as the counterpart.
        kingdom1.log(new LogKingdomRelationshipChangeEvent(kingdom2, old, event.getNewRelation()));
        kingdom2.log(new LogKingdomRelationshipChangeEvent(kingdom1, old, event.getNewRelation()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onShieldPurchase(GroupShieldPurchaseEvent event) {
        if (!(event.getGroup() instanceof Kingdom)) return;

        Kingdom kingdom = (Kingdom) event.getGroup();
        // Logs the shield time left in milliseconds, that time plus the shield duration, and the
        // cost; for example 60000 ms left with a 3600000 duration logs 60000 and 3660000.
        kingdom.log(new LogGroupShieldPurchaseEvent(event.getPlayer().getId(), kingdom.getShield().getTimeLeft().toMillis(),
                kingdom.getShield().getTimeLeft().toMillis() + event.getShieldDuration(), event.getResourcePointsCost()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onKingChange(KingdomKingChangeEvent event) {
        Kingdom kingdom = event.getKingdom();
        // The outgoing king's id is read from the kingdom at handling time, beside the new king's
        // id and the reason.
        kingdom.log(new LogKingdomKingChange(kingdom.getKingId(), event.getNewKing().getId(), event.getReason()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onRankChange(PlayerRankChangeEvent event) {
        KingdomsObject kingdom = event.getGroup();
        KingdomPlayer executor = event.getByPlayer();
        // Rank changes made with no executing player are not logged.
        if (executor == null) return;

        kingdom.log(new LogPlayerRankChange(event.getPlayer(), event.getOldRank(), event.getRank(), executor.getId()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onInvite(KingdomInviteEvent event) {
        Kingdom kingdom = event.getKingdom();
        // Stores the invited player's id, the inviter's id and the accept time from the event.
        kingdom.log(new LogKingdomInvite(event.getPlayer().getId(), event.getInviter().getId(), event.getAcceptTime()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onRankCreate(RankCreateEvent event) {
        // Rank events are logged straight to the event's group without collecting and without a
        // log(event) check.
        event.getGroup().log(new LogRankCreate(event.getPlayer(), event.getRank()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onRankDelete(RankDeleteEvent event) {
        event.getGroup().log(new LogRankDelete(event.getPlayer(), event.getRank()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onRankNameChange(RankNameChangeEvent event) {
        event.getGroup().log(new LogRankChangeName(event.getPlayer(), event.getRank(), event.getNewName()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onRankSymbolChange(RankSymbolChangeEvent event) {
        event.getGroup().log(new LogRankChangeSymbol(event.getPlayer(), event.getRank(), event.getNewSymbol()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onRankColorChange(RankColorChangeEvent event) {
        event.getGroup().log(new LogRankChangeColor(event.getPlayer(), event.getRank(), event.getNewColor()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onRankPriorityChange(RankPriorityChangeEvent event) {
        event.getGroup().log(new LogRankChangePriority(event.getPlayer(), event.getRank(), event.getNewPriority()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onRankMaxClaimsChange(RankMaxClaimsChangeEvent event) {
        event.getGroup().log(new LogRankChangeMaxClaims(event.getPlayer(), event.getRank(), event.getNewMaxClaims()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onRankMaterialChange(RankMaterialChangeEvent event) {
        event.getGroup().log(new LogRankChangeMaterial(event.getPlayer(), event.getRank(), event.getNewMaterial()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onChampionUpgradeUpgrade(KingdomChampionUpgradeUpgradeEvent event) {
        // Champion upgrades go through the same collecting path as misc upgrades, merged per
        // player, event class and upgrade.
        logUpgrade(event, c -> new LogKingdomUpgradeChampion(c.getResourcePointsCost(), event.getUpgrade(), event.getPlayer().getId(), c.getOldLevel(), c.getNewLevel()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onPowerupUpgradeUpgrade(KingdomPowerupUpgradeEvent event) {
        // Powerup upgrades are collected the same way, with their own event class as the middle
        // key.
        logUpgrade(event, c -> new LogKingdomUpgradePowerup(c.getResourcePointsCost(), event.getUpgrade(), event.getPlayer().getId(), c.getOldLevel(), c.getNewLevel()));
    }

    /**
     * Passes the event's group as the log target and the upgrade as the collector key to the
     * shared collecting logic.
     */
    private static void logUpgrade(KingdomUpgradeUpgradeEvent event, Function<UpgradeCollector, LogKingdomUpgrade> logger) {
        collectUpgrade(event.getGroup(), event, event.getUpgrade(), logger);
    }

    /**
     * Merges repeated upgrades of the same target by the same player and of the same event class
     * into one pending collector, then schedules one audit entry built by the given function.
     */
    private static void collectUpgrade(Group group, UpgradableUpgradeEvent event, Object upgradable, Function<UpgradeCollector, ? extends AuditLog> logger) {
        // Events marked with dontLog never create or touch a collector.
        if (!log(event)) return;

        Map<UUID, Map<Class<?>, Map<Object, PendingLog>>> map = pendingCollectors;
        // Creates the per-player map and then the per-event-class map on first use, and reuses
        // them on later calls.
        Map<Class<?>, Map<Object, PendingLog>> km = map.computeIfAbsent(event.getPlayer().getId(), u -> new HashMap<>());
        Map<Object, PendingLog> qw = km.computeIfAbsent(event.getClass(), o -> new HashMap<>());

        // The old level is taken only when the collector is first created; later events only move
        // the new level and add their cost. Example: upgrading from 1 to 2 for 50 and then from 2
        // to 3 for 75 before the task runs gives one entry with old 1, new 3 and cost 125.
        UpgradeCollector collector = (UpgradeCollector) qw.computeIfAbsent(upgradable, o -> new UpgradeCollector(event.getOldLevel()));
        collector.setNewLevel(event.getNewLevel());
        collector.addResourcePointsCost(event.getResourcePointsCost());
        // The task removes this collector from its map before logging, so the next upgrade after
        // the entry is written starts a fresh collector with a new old level.
        collector.setTask(collectDelayTicks, () -> {
            qw.remove(upgradable);
            group.log(logger.apply(collector));
        });
    }

    /**
     * Called from outside this class for kingdom item purchases; it accumulates amount and
     * resource point cost per player, purchase log class and item style name, and writes the entry
     * that the given function builds from the collector.
     */
    public static void handlePurchase(Group group, LogKingdomItemPurchase purchase, Function<BulkKingdomItemPurchaseLogCollector, LogKingdomItemPurchase> logger) {
        // The style name is the inner key, so purchases of differently named items are collected
        // and logged separately.
        String name = purchase.getStyle().getName();

        Map<UUID, Map<Class<?>, Map<Object, PendingLog>>> map = pendingCollectors;
        Map<Class<?>, Map<Object, PendingLog>> km = map.computeIfAbsent(purchase.getPlayerId(), u -> new HashMap<>());
        Map<Object, PendingLog> qw = km.computeIfAbsent(purchase.getClass(), o -> new HashMap<>());

        BulkKingdomItemPurchaseLogCollector collector = (BulkKingdomItemPurchaseLogCollector) qw.computeIfAbsent(name, o -> new BulkKingdomItemPurchaseLogCollector());
        // Amounts and costs are summed; for example buying 2 and then 3 of the same item for 10
        // and 15 points gives one collector holding 5 items and 25 points.
        collector.addAmount(purchase.getAmount());
        collector.addResourcePointCost(purchase.getResourcePoints());
        // Uses the same delay as upgrades; the task removes the collector by name, then logs to
        // the group passed into the call.
        collector.setTask(collectDelayTicks, () -> {
            qw.remove(name);
            group.log(logger.apply(collector));
        });
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onTurretUpgrade(KingdomBuildingUpgradeEvent<?> event) {
        // Only turrets and structures produce a log function; any other building type returns
        // without collecting.
        Function<UpgradeCollector, LogKingdomUpgrade> function;
        KingdomBuilding building = event.getBuilding();
        if (building instanceof Turret) {
            function = c -> new LogUpgradeTurret(c.getResourcePointsCost(), event.getPlayer().getId(), c.getOldLevel(), c.getNewLevel(), building.getOrigin(), null, building.getStyle());
        } else if (building instanceof Structure) {
            // Structures add their display name to the entry; both branches record the building's
            // origin and style.
            function = c -> new LogUpgradeStructure(c.getResourcePointsCost(), event.getPlayer().getId(), c.getOldLevel(), c.getNewLevel(), building.getOrigin(), ((Structure) building).getDisplayName(), building.getStyle());
        } else {
            return;
        }

        // The building's origin is the collector key, so upgrades to different buildings stay
        // separate, and the log goes to the kingdom that owns the building's land.
        collectUpgrade(building.getLand().getKingdom(), event, building.getOrigin(), function);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onTurretAmmo(TurretAmmoFillEvent event) {
        // The building is cast to RangedTurret, so ammo fill events are expected to come only from
        // ranged turrets.
        if (!log(event)) return;
        Kingdom kingdom = event.getBuilding().getLand().getKingdom();
        RangedTurret turret = (RangedTurret) event.getBuilding();

        // Records the cost, the player id or null, the fill type, the turret's origin and style,
        // its current ammo and the filled amount.
        kingdom.log(new LogTurretPurchaseAmmo(event.getCost(), event.getPlayer() == null ? null : event.getPlayer().getId(), event.getFillType(), turret.getOrigin(),
                turret.getStyle(), turret.getAmmo(), event.getAmount()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onChampionTypeChange(ChampionChangeEvent event) {
        if (!log(event)) return;
        // A change with no player is logged with a null player id.
        event.getKingdom().log(new LogKingdomChampionChange(event.getPlayer() == null ? null : event.getPlayer().getId(),
                event.getOldType(), event.getNewType()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onServerTax(GroupServerTaxPayEvent event) {
        if (!log(event)) return;
        // Tax payments by groups other than kingdoms are not logged.
        if (!(event.getGroup() instanceof Kingdom)) return;

        event.getGroup().log(new LogGroupServerTaxPay(event.getAmount()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onWarpPadTeleport(WarpPadTeleportEvent event) {
        if (!log(event)) return;
        KingdomBlock origin = event.getBuilding();
        Land land = origin.getLand();
        // Teleports from a warp pad on missing or unclaimed land are skipped, since no kingdom
        // would receive the entry.
        if (land == null || !land.isClaimed()) return;

        Kingdom kingdom = land.getKingdom();
        // Records both pad origins, the event location and the fuel cost.
        kingdom.log(new LogWarppadTeleport(event.getPlayer().getId(), origin.getOrigin(), event.getToItem().getOrigin(), event.getLocation(), event.getFuelCost()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onOutpostItemPurchase(OutpostPurchaseItemEvent event) {
        if (!log(event)) return;
        KingdomBuilding item = event.getItem();
        KingdomPlayer player = event.getPlayer();

        // Outpost purchases are collected per player, event class and outpost origin, so each
        // outpost builds its own merged entry.
        SimpleLocation origin = item.getOrigin();

        Map<UUID, Map<Class<?>, Map<Object, PendingLog>>> map = pendingCollectors;
        Map<Class<?>, Map<Object, PendingLog>> km = map.computeIfAbsent(player.getId(), u -> new HashMap<>());
        Map<Object, PendingLog> qw = km.computeIfAbsent(event.getClass(), o -> new HashMap<>());

        OutpostPurchaseCollector collector = (OutpostPurchaseCollector) qw.computeIfAbsent(origin, o -> new OutpostPurchaseCollector());
        // Each purchase from the event is added to the collector, whose purchases map is later
        // passed whole into the log.
        collector.addPurchase(event.getPurchase());
        collector.setTask(collectDelayTicks, () -> {
            qw.remove(origin);
            // The kingdom is looked up when the task runs, not when the purchase happens, so the
            // entry goes to whoever owns the outpost's land at that moment.
            Kingdom kingdom = item.getLand().getKingdom();

            // The total cost is the sum over the collected purchases; for example purchases
            // costing 20 and 35 give a logged cost of 55.
            double cost = 0;
            for (LogOutpostItemPurchase.Purchase purchase : collector.purchases.values()) {
                cost += purchase.getResourcePointsCost();
            }

            kingdom.log(new LogOutpostItemPurchase(item.getOrigin(), cost, event.getPlayer().getId(), collector.purchases));
        });
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onExtractorCollect(ExtractorCollectEvent event) {
        if (!log(event)) return;
        // Collections without a player, or from extractors on missing or unclaimed land, are not
        // logged.
        if (event.getPlayer() == null) return;

        Extractor extractor = event.getItem();
        Land land = extractor.getLand();
        if (land == null || !land.isClaimed()) return;

        Kingdom kingdom = land.getKingdom();
        // The amount logged is read from the extractor's collected resource points rather than
        // from the event.
        kingdom.log(new LogExtractorCollect(extractor.getCollectedResourcePoints(), event.getPlayer().getId(), extractor.getOrigin()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onInvade(KingdomInvadeEndEvent event) {
        if (!log(event)) return;
        Invasion data = event.getInvasion();
        SimpleChunkLocation location = SimpleChunkLocation.of(data.getStartLocation());
        // The invasion result decides whether the won and lost counters are raised below.
        boolean successful = data.getResult().isSuccessful();

        Kingdom defender = data.getDefender();
        Kingdom attacker = data.getAttacker();

        // Both sides always count one invasion; on success the defender also counts a loss and the
        // attacker a win, so a failed invasion adds 1 to each total and nothing else.
        defender.getStatistics().inc(DefaultStats.Kingdom.INVASIONS_GOT_INVADED);
        attacker.getStatistics().inc(DefaultStats.Kingdom.INVASIONS_INVADED);

        if (successful) {
            defender.getStatistics().inc(DefaultStats.Kingdom.INVASIONS_GOT_INVADED_LOST);
            attacker.getStatistics().inc(DefaultStats.Kingdom.INVASIONS_INVADED_WON);
        }

        // The defender and attacker each get their own entry type built from the same invasion
        // data.
        defender.log(new LogKingdomInvaded(data));
        attacker.log(new LogKingdomInvader(data));
        // The console line repeats the chunk coordinates of the start location and ends with the
        // result's enum name.
        logMessage(data.getInvaderPlayer().getName() + " from " + attacker.getName() + " invasion with " + defender.getName() + " kingdom at " + location.getWorld() + ", " + location.getX() + ", " + location.getZ() + " result: " + data.getResult().name());
    }

}

/*
 * Decides whether a player may upgrade, repair, interact with, place or break a kingdom building,
 * and performs the change. Each on* handler runs its checks in a fixed order and returns the
 * message of the first check that fails. When every check passes it returns null and registers a
 * finalizer on the context; the finalizer does the real work (charging, placing, removing, opening
 * a GUI). Subclasses supply an Info bundle of permissions, messages, config options and a limiter
 * factory through buildingInfo(); getInfo() builds it once and caches it. The shared helpers cover
 * style conditions, turret rights granted by a regulator, and a confirmation step before breaking
 * multi-block buildings.
 */
package org.renvaro.managers.buildings.structures;

import java.awt.Color;
import java.time.Duration;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.renvaro.abstraction.processor.KingdomsProcess;
import org.renvaro.commands.general.admin.CommandSession;
import org.renvaro.commands.general.admin.SessionAnswer;
import org.renvaro.commands.general.building.CommandBuildingPreview;
import org.renvaro.commands.general.building.CommandBuildingRemove;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.accessor.EnumConfig;
import org.renvaro.constants.economy.DualCost;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.item.KingdomItemCreateSettings;
import org.renvaro.constants.land.KingdomBuildingHandler;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.abstraction.gui.KingdomBuildingGUIContext;
import org.renvaro.constants.land.building.BuildingConstruction;
import org.renvaro.constants.land.building.BuildingConstructionType;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.structures.type.nexus.StructureTypeNexus;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.general.upgrade.UpgradeEvent;
import org.renvaro.events.items.KingdomBuildingInteractEvent;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.events.items.KingdomsBlockEvent;
import org.renvaro.events.lands.ClaimLandEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.libs.xseries.XBlock;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.SimpleContextualMessageSender;
import org.renvaro.locale.messenger.ContextualMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.main.KLogger;
import org.renvaro.managers.buildings.limit.BuildingLimiter;
import org.renvaro.managers.buildings.turrets.TurretManager;
import org.renvaro.managers.land.KingdomBuildingManager;
import org.renvaro.managers.land.LandProtectionManager;
import org.renvaro.managers.land.block.KingdomsBlockBreakContext;
import org.renvaro.managers.land.block.KingdomsBlockContext;
import org.renvaro.managers.land.block.KingdomsBlockInteractContext;
import org.renvaro.managers.land.block.KingdomsBlockPlaceContext;
import org.renvaro.managers.land.block.KingdomsBlockRepairContext;
import org.renvaro.managers.land.block.KingdomsBlockUpgradeContext;
import org.renvaro.managers.land.claiming.ClaimProcessor;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.server.location.BlockLocation3;
import org.renvaro.server.location.BlockVector3;
import org.renvaro.server.location.Direction;
import org.renvaro.utils.debugging.KingdomsDebug;
import org.renvaro.utils.display.visualizer.StructureVisualizer;
import org.renvaro.utils.internal.functional.Fn;
import org.renvaro.utils.internal.reflection.Reflect;
import org.renvaro.utils.internal.string.StringMatcher;
import org.renvaro.utils.versionsupport.VersionSupport;

public abstract class AbstractKingdomBuildingManager<T extends KingdomBuilding<?>> implements KingdomBuildingHandler<T> {
    /**
     * Filled by the first getInfo() call and reused for every later call; nothing in this class
     * resets it.
     */
    private Info cachedInfo;

    /**
     * Per-type settings that a subclass fills in inside buildingInfo(). It is an inner class so
     * that buildingLimiter can use the manager's T. permission, attribute and underConstruction
     * are read by several handlers; the other fields are grouped by the handler that reads them.
     */
    public class Info {
        /**
         * Kingdom permission checked by onRepair, onPlace and onBreak. onUpgrade does not use it
         * and checks StandardKingdomPermission.UPGRADE instead.
         */
        public StandardKingdomPermission permission;

        public Messenger underConstruction;

        /**
         * Relation attribute that lets members of another kingdom act on this building.
         * onInteract, onPlace and onBreak test for it.
         */
        public StandardRelationAttribute attribute;

        public KingdomsDefaultPluginPermission placeAdminPermission;

        public Messenger placeBlockOccupied;
        public Messenger placeNoKingdom;
        public Messenger placeUnclaimed;
        public Messenger placeDisabledWorld;
        public Messenger placeOtherKingdoms;
        public Messenger placeDisallowedBiome;
        /**
         * Called by onPlace with the land's kingdom when the land is claimed, otherwise with the
         * player's kingdom. The Land argument may be null there.
         */
        public BiFunction<Kingdom, Land, BuildingLimiter<T>> buildingLimiter;

        public Messenger maxLevel;
        public Messenger notEnoughRp;
        public Messenger upgrading;

        public KingdomsDefaultPluginPermission interactAdminPermission;
        /**
         * When its boolean is true, a sneaking interaction never opens the building GUI.
         */
        public EnumConfig disableShiftClick;
        public Messenger cantInteractOthers;
        public Messenger interactCanTake;

        /**
         * When its boolean is true, breaking gives the building's item to the breaker instead of
         * dropping it.
         */
        public EnumConfig breakToInventory;
        public KingdomsDefaultPluginPermission breakAdminPermission;
        public Messenger breakOtherKingdoms;

        @Override
        public String toString() {
            return Reflect.toString(this, true);
        }
    }

    /**
     * Delegates to the building's style with the building's message context. A null result means
     * the style's conditions for this action allow it. This class passes "upgrade", "interact",
     * "place" and "break" as the action.
     */
    @Nullable
    public static Messenger evaluateConditions(@NotNull KingdomBuilding<?> building, String action) {
        return building.getStyle().evaluateConditions(building.getMessageContext(), action);
    }

    /**
     * Adds a confirmation step before breaking buildings whose region has more than one block. On
     * the first break the event is cancelled, the region is outlined in orange for 10 seconds, and
     * a 30 second command session is opened under this manager's namespace; a YES answer runs
     * CommandBuildingRemove.remove. The style type's "confirm-remove" message is returned. A null
     * return (single block, or confirmation already present) lets onBreak continue.
     */
    @Nullable
    public Messenger handleManualBreak(@NotNull KingdomsBlockBreakContext<? extends KingdomBuilding<?>> context) {
        KingdomBuilding<?> building = context.getBlock();
        BlockBreakEvent event = context.getCause();
        Player player = context.getPlayer().getPlayer();

        // Confirm if cluster.
        if (building.getBuilding().getRegion().getBlocks().size() > 1) {
            // If the context already carries CONFIRMATION metadata, the whole prompt is skipped
            // and the break goes ahead.
            if (!context.getMetadata().containsKey(KingdomsBlockContext.DefaultMetadatas.CONFIRMATION)) {
                BlockLocation3 location = BukkitAdapter.adaptLocation(event.getBlock());
                // Cancelling keeps the block in place while the player decides.
                event.setCancelled(true);

                Set<BlockVector3> blocks = building.getBuilding().getRegion().getBlocks();
                StructureVisualizer visualizer = new StructureVisualizer(KingdomBuildingManager.PREVIEW_NS, player, blocks, Duration.ofSeconds(10));
                // The broken block's location is stored in the visualizer metadata under
                // ORIGIN_NS.
                visualizer.getMetadata().put(KingdomBuildingManager.ORIGIN_NS, location);
                visualizer.setColor(Color.ORANGE);
                visualizer.crossBlockMarkers();
                visualizer.start();

                CommandSession.addSession(player, getNamespace(), Duration.ofSeconds(30), context.getMessageContext(), session -> {
                    if (SessionAnswer.get(session) == SessionAnswer.YES) {
                        // The remove command gets a clone of the message context, not the context
                        // object this handler holds.
                        CommandBuildingRemove.remove(new SimpleContextualMessageSender(player, context.getMessageContext().clone()));
                    }
                    return false;
                });

                return building.getStyle().getType().getLang("confirm-remove");
            }
        }

        return null;
    }

    /**
     * Called at most once per manager instance, through getInfo().
     */
    protected abstract Info buildingInfo();

    /**
     * Lazy initialiser. The first call builds the Info and passes it to
     * Reflect.validateAllFieldsNotNull before caching it; later calls return the cached object.
     */
    private Info getInfo() {
        if (cachedInfo == null) {
            cachedInfo = buildingInfo();
            Reflect.validateAllFieldsNotNull(cachedInfo, true);
        }

        return cachedInfo;
    }


    /**
     * Reads the style's "disabled-worlds" string list into a grouped matcher and returns false
     * when the player's current world name matches it. onPlace only calls this for non-admins.
     */
    protected static boolean canBePlacedInWorld(KingdomBuilding<?> building, Player player) {
        StringMatcher worlds = StringMatcher.parseAndGroup(building.getStyle().getOption("disabled-worlds").getStringList());
        return !worlds.matches(player.getWorld().getName());
    }

    /**
     * Check order: already at max level, under construction, preview mode, then for non-admins the
     * UPGRADE permission, resource points and style conditions, and finally structure validation.
     * Nothing is charged or changed until the finalizer runs.
     */
    @Override
    public @Nullable Messenger onUpgrade(@NotNull KingdomsBlockUpgradeContext<T> context) {
        Info info = getInfo();
        KingdomBuilding<?> building = context.getBlock();
        Kingdom main = building.getLand().getKingdom();
        KingdomPlayer kingdomPlayer = context.getPlayer();
        Player player = kingdomPlayer.getPlayer();

        Kingdom playerKingdom = kingdomPlayer.getKingdom();
        // A player without a kingdom falls back to the land's kingdom, so the cost check and the
        // later charge use the building owner's resource points.
        if (playerKingdom == null) playerKingdom = main;

        // The max level and upgrade cost are always computed for the land's kingdom, even when a
        // different kingdom pays.
        int maxLevel = building.getMaxLevel(main);
        int upgradeCost = building.getUpgradeCost(main);

        // CHECK PERMISSIONS
        if (building.getLevel() >= maxLevel) return info.maxLevel;
        if (building.getBuilding().isUnderConstruction()) return info.underConstruction;

        // In preview mode the building is only previewed and null is returned, so nothing is
        // charged or upgraded.
        if (CommandBuildingPreview.isEnabled(player)) {
            KingdomBuildingManager.preview(player, building, true);
            return null;
        }

        boolean admin = (context.getPlayer().isAdmin());
        if (!admin) {
            if (!NexusManager.hasPermission(StandardKingdomPermission.UPGRADE, kingdomPlayer, main, true)) {
                return StandardKingdomPermission.UPGRADE.getDeniedMessage();
            } else if (!playerKingdom.getResourcePoints().has(upgradeCost)) {
                // Exposes the cost as the "cost" placeholder for the notEnoughRp message.
                context.getMessageContext().raw("cost", upgradeCost);
                return info.notEnoughRp;
            }

            // Conditions
            Messenger cond;
            if ((cond = evaluateConditions(building, "upgrade")) != null) {
                return cond;
            }
        }

        // Validate structure
        if (KingdomBuildingManager.hasProblems(
                context,
                KingdomBuildingManager.validateAndPreview(player, building, true, true),
                KingdomsLang.BUILDING_ERRORS_UPGRADE
        )) return null;

        // Effectively-final copy so the finalizer lambda can capture the kingdom that was possibly
        // reassigned above.
        Kingdom finalPlayerKingdom = playerKingdom;
        context.addFinalizer(() -> {
            StructureVisualizer.stop(player, KingdomBuildingManager.PREVIEW_NS);
            // If the UpgradeEvent is cancelled, nothing is charged and no sound or message
            // follows.
            UpgradeEvent upgradeEvent = building.upgrade(context.getNewLevel(), upgradeCost, kingdomPlayer);
            if (upgradeEvent.isCancelled()) return;
            // Admins upgrade for free; for others a negative add deducts the cost. Example: 500
            // points with a cost of 120 leaves 380.
            if (!admin) finalPlayerKingdom.getResourcePoints().add(-upgradeCost);
            building.playSound("upgrading");
            context.message(KingdomsProcess.MessageType.INFO, new ContextualMessenger(info.upgrading, building.getMessageContext()));
            // Closes this building's GUI for everyone except the upgrading player.
            KingdomBuildingGUIContext.closeForOthers(building, kingdomPlayer.getId());
        });

        return null;
    }

    /**
     * Check order: under construction, already at full durability, the Info permission, then funds
     * for non-admins. Both the cost and the payment use the land's kingdom, not the player's
     * kingdom.
     */
    @Override
    public @Nullable Messenger onRepair(@NotNull KingdomsBlockRepairContext<T> context) {
        Info info = getInfo();
        KingdomBuilding<?> building = context.getBlock();
        Kingdom kingdom = building.getLand().getKingdom();

        double currentDurability = building.getDurability();
        DualCost cost = building.getStyle().getRepairCost(building, kingdom);
        KingdomPlayer player = context.getPlayer();

        if (building.getBuilding().isUnderConstruction()) return info.underConstruction;
        // Example: durability 100 with a style maximum of 100 returns
        // BUILDING_REPAIRS_DOESNT_NEED.
        if (currentDurability >= building.getStyle().getMaxDurability(building.getMessageContext())) return KingdomsLang.BUILDING_REPAIRS_DOESNT_NEED;

        if (!player.hasPermission(info.permission)) {
            return info.permission.getDeniedMessage();
        }

        if (!player.isAdmin()) {
            // Both balances must cover the cost. Example: a cost of 50 points and 100 money,
            // against 60 points and 80 money, fails on money and sets both amounts as the "rp" and
            // "money" variables.
            if (!kingdom.getResourcePoints().has(cost.getResourcePoints()) || !kingdom.getBank().has(cost.getMoney())) {
                context.var("rp", cost.getResourcePoints());
                context.var("money", cost.getMoney());
                return KingdomsLang.BUILDING_REPAIRS_INSUFFICIENT_FUNDS;
            }
        }

        // Admin status is checked again when the finalizer runs. The started message is sent
        // before the balances are reduced and the building is repaired.
        context.addFinalizer(() -> {
            context.message(KingdomsProcess.MessageType.INFO, KingdomsLang.BUILDING_REPAIRS_STARTED);
            if (!player.isAdmin()) {
                kingdom.getResourcePoints().subtract(cost.getResourcePoints());
                kingdom.getBank().subtract(cost.getMoney());
            }
            building.repair();
        });

        return null;
    }

    /**
     * Only reacts at the "interaction" functional point. Apart from the shift-click exit, the
     * Bukkit event is cancelled before any refusal can return. Opening the GUI is deferred to a
     * finalizer that first fires KingdomBuildingInteractEvent.
     */
    @Override
    public Messenger onInteract(@NotNull KingdomsBlockInteractContext<T> context) {
        Info info = getInfo();
        KingdomBuilding<?> building = context.getBlock();
        Land land = context.getBlock().getLand();
        Player player = context.getPlayer().getPlayer();
        PlayerInteractEvent cause = context.getCause();

        if (!context.isFunctionalPoint("interaction")) return null;

        // With disableShiftClick on, a sneaking player never opens the GUI. With an empty hand or
        // a non-block item the block use is denied. A held block leaves the event untouched.
        if (player.isSneaking()) {
            if (info.disableShiftClick.getManager().getBoolean()) {
                Material itemType = player.getInventory().getItemInMainHand().getType();

                // Anti sneaking around.
                if (itemType == Material.AIR || !itemType.isBlock()) cause.setUseInteractedBlock(Event.Result.DENY);
                return null;
            }
        }

        // Cancelled here so vanilla block use does not happen on any of the paths below, including
        // the refusals.
        cause.setCancelled(true);

        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        // On claimed land, a player without turret rights and without the admin interact
        // permission needs the Info attribute between their kingdom and the land's kingdom.
        if (land.isClaimed() && !canManageTurrets(land, player) && !info.interactAdminPermission.hasPermission(player, true)) {
            Kingdom playerKingdom = kingdomPlayer.getKingdom();
            if (!info.attribute.hasAttribute(playerKingdom, land.getKingdom())) return info.cantInteractOthers;
        }

        // On unclaimed land the player is told they can take the building, and handling continues.
        if (!land.isClaimed()) {
            context.message(KingdomsProcess.MessageType.INFO, info.interactCanTake);
        }

        if (building.getBuilding().isUnderConstruction()) return info.underConstruction;

        // Conditions
        Messenger cond;
        // Admins skip the style's "interact" conditions.
        if (!kingdomPlayer.isAdmin() && (cond = evaluateConditions(building, "interact")) != null) {
            return cond;
        }

        context.addFinalizer(() -> {
            // Plugins can cancel the KingdomBuildingInteractEvent to stop the GUI from opening.
            KingdomBuildingInteractEvent<?> event = new KingdomBuildingInteractEvent<>(cause, land, building);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;

            try {
                // Unclaimed land opens the kingdom item GUI. Claimed land opens the style type's
                // own GUI. Any throwable is reported to the player as GUIS_OPEN_ERROR and its
                // stack trace is printed.
                if (!land.isClaimed()) LandProtectionManager.openKingdomItemGUI(player, building, event);
                else building.getStyle().getType().open(Fn.cast(new KingdomBuildingGUIContext<>(event)));
            } catch (Throwable e) {
                KingdomsLang.GUIS_OPEN_ERROR.sendError(player);
                e.printStackTrace();
            }
        });

        return null;
    }

    /**
     * Check order: target block is air, player has a kingdom, the Info permission, unclaimed-land
     * handling, then for non-admins the world, foreign land, limiter, conditions and biome checks,
     * then preview mode, validation and an optional claim. The building is placed only in the
     * finalizer.
     */
    @Override
    public Messenger onPlace(@NotNull KingdomsBlockPlaceContext<T> context) {
        Info info = getInfo();
        Player player = context.getPlayer().getPlayer();
        PlayerInteractEvent cause = context.getCause();
        // The cause can be null, so it is only cancelled when present; the other uses below guard
        // it the same way.
        if (cause != null) cause.setCancelled(true);

        Land land = context.getLand();
        Block block = context.getOrigin().getBlock();

        // Check place-ability.
        if (!XBlock.isAir(block.getType())) {
            context.getMessageContext().parse("material", KingdomsLang.translate(XMaterial.matchXMaterial(block.getType())));
            return info.placeBlockOccupied;
        }

        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        if (!kingdomPlayer.hasKingdom()) return info.placeNoKingdom;

        if (!kingdomPlayer.hasPermission(info.permission)) {
            return info.permission.getDeniedMessage();
        }

        // The building is created from the context before the remaining checks, because those
        // checks need its style and type.
        KingdomBuilding<?> building = KingdomBuildingManager.buildingFromItem(Fn.cast(context), Fn.cast(this));
        SimpleChunkLocation chunk = SimpleChunkLocation.of(block);
        boolean landClaimed = land != null && land.isClaimed();
        boolean claimBeforePlacing = false;

        // On unclaimed land the style type chooses the outcome. CANT_PLACE refuses.
        // CLAIM_BEFORE_PLACING gives the building a dummy land owned by the player's kingdom and
        // defers the claim. Any other result places without claiming.
        if (!landClaimed) {
            KingdomsBlockPlaceContext.UnclaimedLandSolution solution = building.getStyle().getType().canBePlacedInUnclaimed(Fn.cast(building), Fn.cast(context));
            if (solution == KingdomsBlockPlaceContext.UnclaimedLandSolution.CANT_PLACE) return info.placeUnclaimed;
            if (solution == KingdomsBlockPlaceContext.UnclaimedLandSolution.CLAIM_BEFORE_PLACING) {
                claimBeforePlacing = true;
                building.setDummyLand(new Land(chunk, kingdomPlayer.getKingdomId(), kingdomPlayer.getId(), 0));
            }
        }

        if (!kingdomPlayer.isAdmin()) {
            if (!canBePlacedInWorld(building, player)) {
                return info.placeDisabledWorld;
            }

            if (landClaimed) {
                // Foreign land is allowed when the player has turret rights, holds the admin place
                // permission, belongs to the land's kingdom, or the land's kingdom grants them the
                // Info attribute.
                if (!canManageTurrets(land, player) && !(info.placeAdminPermission.hasPermission(player, true))) {
                    if (!land.getKingdomId().equals(kingdomPlayer.getKingdomId())) {
                        if (!land.getKingdom().hasAttribute(kingdomPlayer.getKingdom(), info.attribute)) {
                            return info.placeOtherKingdoms;
                        }
                    }
                }
            }

            // Limitations
            BuildingLimiter<T> limiter = info.buildingLimiter.apply(landClaimed ? land.getKingdom() : kingdomPlayer.getKingdom(), land);
            limiter = limiter.checkCanAddMore(Fn.cast(building.getStyle()));
            limiter = limiter.process();
            if (!limiter.isSuccessful()) {
                context.inherit(limiter);
                return null;
            }

            // Conditions
            Messenger cond;
            if ((cond = evaluateConditions(building, "place")) != null) {
                return cond;
            }
        }

        // Biome.
        if (!kingdomPlayer.isAdmin()) {
            if (!building.getStyle().canBePlacedInBiome(block.getLocation())) {
                return info.placeDisallowedBiome;
            }
        }

        // In preview mode the building is shown without validation, claiming or placement.
        if (CommandBuildingPreview.isEnabled(player)) {
            KingdomBuildingManager.preview(player, building, false);
            return null;
        }

        // The building faces the opposite of the player's cardinal direction. Example: a player
        // looking north places a building facing south.
        Direction cardinalDirection = Direction.cardinalDirectionFromYaw(player.getLocation().getYaw()).getOppositeFace();
        if (KingdomBuildingManager.hasProblems(
                context,
                KingdomBuildingManager.validateAndPreview(player, building, true, false),
                KingdomsLang.BUILDING_ERRORS_MAIN
        )) return null;

        boolean finalClaim = claimBeforePlacing;
        ClaimProcessor claim = null;
        // The claim is processed now, without checking connections, so a failed claim refuses
        // placement before anything is finalized. The context inherits the claim's result and
        // BUILDING_OUTPOST_FAILED_TO_CLAIM is returned.
        if (claimBeforePlacing) {
            // need to claim
            claim = ClaimProcessor.build(chunk, kingdomPlayer, kingdomPlayer.getKingdom());
            claim.dontCheckConnections();
            claim.process();

            if (!claim.isSuccessful()) {
                context.inherit(claim);
                return KingdomsLang.BUILDING_OUTPOST_FAILED_TO_CLAIM;
            }
        }

        ClaimProcessor finalClaim1 = claim;
        context.addFinalizer(() -> {
            if (finalClaim) {
                // The claim is finalized first, then the chunk is claimed through the kingdom with
                // reason OUTPOST_CENTRAL_POINT. If that claim event is cancelled, an
                // IllegalStateException is thrown inside the finalizer and the building is not
                // placed.
                finalClaim1.finalizeProcess();

                ClaimLandEvent claimEvent = kingdomPlayer.getKingdom().claim(
                        chunk,
                        kingdomPlayer,
                        ClaimLandEvent.Reason.OUTPOST_CENTRAL_POINT
                );
                if (claimEvent.isCancelled())
                    throw new IllegalStateException("Claim Before Placing event cancelled for outpost: " + chunk);
            }

            // Stops the placement preview and builds the place context. The item comes from the
            // cause only when there is one.
            StructureVisualizer.stop(player, KingdomBuildingManager.PREVIEW_NS);
            KingdomItemPlaceContext placeContext = new KingdomItemPlaceContext();
            placeContext.setCause(cause);
            placeContext.setPlayer(kingdomPlayer);
            if (cause != null) {
                placeContext.setCause(cause);
                placeContext.setFromItem(cause.getItem());
            }
            placeContext.setFacing(cardinalDirection);
            building.place(placeContext);
        });
        return null;
    }

    /**
     * Turret rights only apply to a TurretManager. The land must hold a Regulator structure that
     * gives this player MANAGE_TURRETS; a null answer counts as false. Null land returns false.
     */
    private boolean canManageTurrets(Land land, Player player) {
        if (land == null) return false;
        if (!(this instanceof TurretManager)) return false;

        Structure regulator = land.getStructure(s -> s instanceof Regulator);
        if (regulator != null) {
            Boolean canUseTurrets =
                    ((Regulator) regulator).hasAttribute(player.getUniqueId(), Regulator.Attribute.MANAGE_TURRETS);
            return canUseTurrets != null && canUseTurrets;
        }

        return false;
    }

    /**
     * Check order: the Info permission (non-admins who have a kingdom), "break" conditions, an
     * ongoing demolition, foreign-kingdom rules, nexus removal, outpost central points, and
     * cluster confirmation. Removal happens in the finalizer.
     */
    @Override
    public Messenger onBreak(@NotNull KingdomsBlockBreakContext<T> context) {
        Info info = getInfo();
        KingdomPlayer player = context.getPlayer();
        Player bukkitPlayer = player.getPlayer();
        Land land = context.getBlock().getLand();
        KingdomBuilding<?> building = context.getBlock();
        // The land's kingdom can be null; the foreign-kingdom block below only runs when it is
        // not.
        Kingdom landKingdom = land.getKingdom();
        Kingdom playerKingdom = player.getKingdom();

        // Check Permission
        if (!player.isAdmin() && player.hasKingdom()) {
            if (!player.hasPermission(info.permission)) {
                return info.permission.getDeniedMessage();
            }
        }

        // Conditions
        Messenger cond;
        if (!player.isAdmin() && (cond = evaluateConditions(building, "break")) != null) {
            return cond;
        }

        // Check Demolition Process
        if (building.getBuilding() != null && building.getBuilding().isUnderConstruction()) {
            BuildingConstruction processor = (BuildingConstruction) building.getBuilding();
            if (processor.getType() == BuildingConstructionType.DEMOLISHING) {
                return KingdomsLang.BUILDING_ALREADY_BEING_DEMOLISHED;
            }
        }

        boolean canManageTurrets = canManageTurrets(land, bukkitPlayer);
        // Players without the break admin permission on kingdom land are checked here. A player
        // with no kingdom is refused. Without turret rights or the attribute, a nexus goes to
        // handleNexusBreak and every other building is refused. With either of them, another
        // kingdom's nexus is still refused, and without turret rights the Info permission is
        // checked again.
        if (!info.breakAdminPermission.hasPermission(bukkitPlayer, true) && landKingdom != null) {
            if (playerKingdom == null) return info.breakOtherKingdoms;

            KLogger.debug(KingdomsDebug.BUILDING_BREAK, () -> "No permission but building is in pacifist? " + landKingdom.isPacifist() + " and has attributes? " + landKingdom.hasAttribute(playerKingdom, info.attribute));
            if (!canManageTurrets && !landKingdom.hasAttribute(playerKingdom, info.attribute)) {
                if (building.getStyle().getType() instanceof StructureTypeNexus) {
                    Messenger result = StructureManager.handleNexusBreak(Fn.cast(context));
                    if (result != null) return result;

                    // Nexus break did not find a solution. Sending generic message.
                    return info.breakOtherKingdoms;
                } else {
                    return info.breakOtherKingdoms;
                }
            } else {
                if (building.getStyle().getType() instanceof StructureTypeNexus) {
                    if (!Objects.equals(playerKingdom, landKingdom)) {
                        return KingdomsLang.OTHER_KINGDOMS_STRUCTURE_NEXUS_BREAK_WITH_PERMISSION;
                    }
                }

                if (!canManageTurrets) {
                    if (!player.hasPermission(info.permission)) {
                        return info.permission.getDeniedMessage();
                    }
                }
            }
        }

        // Unless the player has NEXUS_REMOVE, a nexus can only be removed when NEXUS_ALLOW_REMOVAL
        // is enabled.
        if (!KingdomsDefaultPluginPermission.NEXUS_REMOVE.hasPermission(bukkitPlayer, true)) {
            if (building.getStyle().getType() instanceof StructureTypeNexus && !KingdomsConfig.NEXUS_ALLOW_REMOVAL.getBoolean()) {
                return KingdomsLang.NEXUS_CANT_BE_REMOVED;
            }
        }

        // A non-null result from the outpost central point handler stops the break with that
        // message.
        KingdomsLang zeroRes = StructureManager.handleOutpostCentralPoints(context, building, landKingdom, land, bukkitPlayer, player);
        if (zeroRes != null) return zeroRes;

        // Multi-block buildings stop here the first time so the player can confirm the removal.
        Messenger demolitionResult = handleManualBreak(context);
        if (demolitionResult != null) return demolitionResult;

        context.addFinalizer(() -> {
            StructureVisualizer.stop(bukkitPlayer, KingdomBuildingManager.PREVIEW_NS);
            KingdomBuildingGUIContext.closeForOthers(building, player.getId());
            // The breakToInventory option is read when the finalizer runs, and dropsItem is set to
            // its opposite so the item is either dropped or given, never both.
            boolean optionToInventory = info.breakToInventory.getManager().getBoolean();
            KingdomItemRemoveContext itemCtx = new KingdomItemRemoveContext();
            itemCtx.setCause(context.getCause());
            itemCtx.setPlayer(player);
            itemCtx.setDropsItem(!optionToInventory);
            itemCtx.setBeforeRemove(() -> {
                // Vanilla drops are turned off only on server versions that support setDropItems.
                // The item is then given through giveOrDrop, built for the land's kingdom or, on
                // unclaimed land, the player's kingdom.
                if (VersionSupport.SUPPORTS_BlockBreakEvent_setDropItems) {
                    context.getCause().setDropItems(false);
                }

                if (optionToInventory) {
                    if (building.getStyle().hasItem()) {
                        XItemStack.giveOrDrop(
                                bukkitPlayer,
                                building.getItem(new KingdomItemCreateSettings(
                                        landKingdom == null
                                                ? playerKingdom
                                                : landKingdom,
                                        player
                                )).getItem()
                        );
                    }
                }
            });
            // The remove event's cancelled flag is only logged here; it does not change what this
            // method does.
            KingdomsBlockEvent blockEvent = building.remove(itemCtx);
            boolean cancelled = blockEvent.isCancelled();
            KLogger.debug(KingdomsDebug.BUILDING_BREAK, () -> "\n" +
                    "  Land's Kingdom: " + landKingdom + "\n" +
                    "  Permission: " + info.breakAdminPermission.hasPermission(bukkitPlayer, true) + "\n" +
                    "  Nexus Permission: " + KingdomsDefaultPluginPermission.NEXUS_REMOVE.hasPermission(bukkitPlayer, true) + "\n" +
                    "  Building: " + building + "\n" +
                    "  Cancelled? " + cancelled + "\n" +
                    "  Building State: " + (building.hasObjectExpired() ? "Expired" : building.getBuilding())
            );
        });

        return null;
    }
}

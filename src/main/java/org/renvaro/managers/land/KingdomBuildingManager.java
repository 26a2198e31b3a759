/*
 * Bukkit listener plus static helpers for kingdom buildings such as structures and turrets.
 * validateAndPreview checks every block a building would occupy against the world, land and
 * schema, colours a StructureVisualizer preview, and returns grouped messages; preview runs it on
 * a delayed async task, and hasProblems turns such a list into process messages. The event
 * handlers keep constructions in step with land loading and unloading, remove structures on
 * unclaim, copy a finished nexus upgrade's level onto its kingdom or nation, and enforce building
 * limits on claim. Other handlers stop kingdom items from being picked up, clicked, crafted with
 * or shot as arrows. The only shared state is the static consumableSetter handle, set once by the
 * static initializer.
 */
package org.renvaro.managers.land;

import java.awt.Color;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.renvaro.abstraction.processor.KingdomsProcess;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.item.ItemDeserializationContext;
import org.renvaro.constants.item.KingdomItem;
import org.renvaro.constants.item.KingdomItemData;
import org.renvaro.constants.land.KingdomBlock;
import org.renvaro.constants.land.KingdomBuildingHandler;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.ProtectionSign;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.land.abstraction.KingdomBuildingType;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.building.Building;
import org.renvaro.constants.land.building.BuildingConstruction;
import org.renvaro.constants.land.building.BuildingConstructionState;
import org.renvaro.constants.land.building.BuildingConstructionType;
import org.renvaro.constants.land.building.info.BuildingConstructionValidation;
import org.renvaro.constants.land.building.info.BuildingSchematic;
import org.renvaro.constants.land.building.info.BuildingSettings.Validation;
import org.renvaro.constants.land.building.info.BuildingSettings.ValidationType;
import org.renvaro.constants.land.building.info.block.BlockInfo;
import org.renvaro.constants.land.building.schema.EvaluatedBuildingMapping;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.type.nexus.StructureTypeNationNexus;
import org.renvaro.constants.land.structures.type.nexus.StructureTypeNexus;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.Pair;
import org.renvaro.data.database.nbt.NBTElementDataProvider;
import org.renvaro.events.items.KingdomBuildingFinishEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.events.items.turrets.TurretAmmoFillEvent;
import org.renvaro.events.items.turrets.TurretModeChangeEvent;
import org.renvaro.events.lands.AsyncBatchLandLoadEvent;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.LandUnloadEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.libs.xseries.XBlock;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.libs.xseries.XTag;
import org.renvaro.libs.xseries.reflection.XReflection;
import org.renvaro.locale.HoverMessage;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.ContextualMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.buildings.limit.BuildingLimiter;
import org.renvaro.managers.land.block.KingdomsBlockPlaceContext;
import org.renvaro.managers.land.block.KingdomsBlockPlaceContextBuilding;
import org.renvaro.managers.land.block.KingdomsBlockPlaceContextItem;
import org.renvaro.nbt.tag.NBTTagCompound;
import org.renvaro.nbt.tag.NBTTagType;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.platform.bukkit.item.ItemNBT;
import org.renvaro.platform.bukkit.location.BukkitWorld;
import org.renvaro.scheduler.TaskThreadType;
import org.renvaro.server.location.BlockVector2;
import org.renvaro.server.location.BlockVector3;
import org.renvaro.server.location.Direction;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.display.visualizer.PreviewBlockInfo;
import org.renvaro.utils.display.visualizer.StructureVisualizer;
import org.renvaro.utils.internal.functional.Fn;
import org.renvaro.utils.time.internal.TickDuration;

public final class KingdomBuildingManager implements Listener {
    /**
     * Namespace handed to every StructureVisualizer that validateAndPreview creates.
     */
    public static final Namespace PREVIEW_NS = Namespace.kingdoms("KINGDOM_BUILDING");

    public static final Namespace ORIGIN_NS = Namespace.kingdoms("ORIGIN");

    /**
     * Returns false for null or AIR stacks without reading NBT; otherwise true only when the root
     * item tag has a "Kingdoms" key.
     */
    public static boolean isKingdomItem(final ItemStack itemStack) {
        if (itemStack != null && itemStack.getType() != Material.AIR) {
            final NBTTagCompound tag = ItemNBT.getTag(itemStack);
            return tag.has("Kingdoms");
        }
        return false;
    }

    /**
     * Sends messages only when at least one problem is an ERROR: first the fail message, then
     * every problem in list order, mapped INFO to INFO, WARNING to WARNING and ERROR to FAIL. A
     * list with only INFO or WARNING entries, or an empty list, sends nothing and returns false.
     */
    public static boolean hasProblems(KingdomsProcess process, List<Pair<ValidationType, Messenger>> problems, Messenger
            fail) {
        boolean hasErrors;
        // The assignment sits inside the condition so the same flag decides whether to message and
        // is also the return value.
        if (hasErrors = problems.stream().anyMatch(pair -> pair.getKey() == ValidationType.ERROR)) {
            process.message(KingdomsProcess.MessageType.FAIL, fail);
            problems.forEach(pair -> process.message(
                    // @formatter:off
                    switch (pair.getKey()) {
                        case INFO -> KingdomsProcess.MessageType.INFO;
                        case WARNING -> KingdomsProcess.MessageType.WARNING;
                        case ERROR -> KingdomsProcess.MessageType.FAIL;
                        default -> throw new IllegalStateException("Unknown type: " + pair.getKey());
                    },
                    // @formatter:on
                    pair.getValue()));
        }
        return hasErrors;
    }

    /**
     * Waits one tick on the async scheduler tied to the building's origin, then validates with
     * darkMode false. The caller's flag becomes validateAndPreview's isPreview, so true previews
     * the next level of the existing building. Every returned problem is sent as an error,
     * whatever its ValidationType.
     */
    public static void preview(Player player, KingdomBuilding<?> building, boolean showInChatAnyways) {
        Kingdoms.minecraftTaskScheduler(TaskThreadType.ASYNC).of(building.getOrigin())
                .delayed(TickDuration.ONE, () -> {
                    for (var t : validateAndPreview(player, building, false, showInChatAnyways)) {
                        t.getValue().sendError(player);
                    }
                });
    }

    /**
     * Resolves the building a place context refers to. For an item context it reads the item's
     * data under the handler's namespace, looks up the style by the tag's "type" string, builds a
     * fresh instance at the context origin for the placing player, then deserializes the same tag
     * into it. Any other context is cast to the building context and its existing building is
     * returned, so ctx must be one of these two kinds.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends KingdomBuilding<S>, S extends KingdomBuildingStyle<?, ?, ?>> T buildingFromItem(
            KingdomsBlockPlaceContext<T> ctx,
            KingdomBuildingHandler<T> handler) {
        T pendingBuilding;
        if (ctx instanceof KingdomsBlockPlaceContextItem itemContext) {
            final KingdomItem kingdomItem = itemContext.getKingdomItem();
            final KingdomItemData data = kingdomItem.getData().get(handler.getNamespace());
            NBTTagCompound tag = (NBTTagCompound) data.getData();

            KingdomBuildingStyle buildingStyle = handler.getRegistry().getStyle(
                    tag.getString("type"));
            // The instance must exist before deserialize is called, because deserialization fills
            // an object that is already built rather than creating one.
            pendingBuilding = (T) buildingStyle.getType().build(new KingdomItemBuilder((KingdomBuildingStyle) Fn.cast(buildingStyle),
                    ctx.getOrigin(),
                    ctx.getPlayer()));
            pendingBuilding.deserialize(
                    new ItemDeserializationContext<>(new NBTElementDataProvider(tag), kingdomItem, tag));
        } else {
            pendingBuilding = ((KingdomsBlockPlaceContextBuilding<T>) ctx).getBuilding();
        }
        return pendingBuilding;
    }

    /**
     * Gathers every block position that shares one validation message, so each message is reported
     * once with all of its locations.
     */
    private static final class ValidationGroup {
        private final ValidationType type;
        private final List<BlockVector3> blocks = new ArrayList<>();
        /**
         * Fills placeholders, usually "locations", from the group's blocks when the group is
         * turned into a message.
         */
        private final BiConsumer<ValidationGroup, MessagePlaceholderProvider> consumer;

        private ValidationGroup(ValidationType type, BiConsumer<ValidationGroup, MessagePlaceholderProvider> consumer) {
            this.type = type;
            this.consumer = consumer;
        }
    }

    /**
     * Builds a preview construction for the building and sorts each validated block into a
     * Validation from the style's preview settings. Each block gets a colour in the visualizer,
     * and most blocks are also grouped by message. Schema mismatches are reported one by one with
     * their own context. The returned list holds ERROR, WARNING and INFO entries, and the
     * visualizer is started when darkMode is false or an error was found. With isPreview true, the
     * settings and blocks are those of the next level of an existing building.
     */
    public static List<Pair<ValidationType, Messenger>> validateAndPreview(
            Player player,
            KingdomBuilding<?> building,
            boolean darkMode,
            boolean isPreview) {
        World world = building.getOrigin().getBukkitWorld();

        final Direction direction;
        // An existing building keeps its facing. A new placement takes the opposite of the
        // player's cardinal yaw direction, so a player looking north places a building that faces
        // south.
        if (isPreview) {
            direction = building.getBuilding().getFacing();
        } else {
            direction = Direction.cardinalDirectionFromYaw(player.getLocation().getYaw()).getOppositeFace();
        }

        // Settings use level plus one when previewing an upgrade: a level 2 building previews
        // level 3 settings.
        BuildingSchematic schematic = new BuildingSchematic(
                BuildingConstructionType.PREVIEW,
                building.getOrigin().toBlockVector().inWorld(new BukkitWorld(world)),
                direction,
                building.getBuildingSettings(building.getLevel() + (isPreview ? 1 : 0)));
        BuildingConstruction construction = building.prepareBuilding(schematic);

        // Only set when previewing, because new placements have no existing region to skip.
        final Set<?> originalLand;
        if (isPreview) {
            originalLand = building.getBuilding().getRegion().getBlocks();
        } else {
            originalLand = null;
        }
        Map<String, Validation> preview = schematic.getSettings().getPreview();

        // @formatter:off
        Map<BlockVector3, BuildingConstructionValidation> grids = construction.validateBlocks();
        Map<Messenger, ValidationGroup> groups = new HashMap<>();
        boolean hasProblems = false;
        StructureVisualizer visualizer = new StructureVisualizer(
                PREVIEW_NS,
                player,
                grids.keySet(),
                KingdomsConfig.KINGDOM_ITEMS_PREVIEW_DURATION.getManager().getTime());
        final SimpleChunkLocation buildingChunk = building.getOrigin().toSimpleChunkLocation();

        // Schema matches are keyed by position and only consulted for new placements; upgrades
        // skip them.
        final Map<BlockVector3, EvaluatedBuildingMapping> matchers = building.getStyle().matchSchema(schematic.getOrigin(), building.getLevel());
        // A key missing from the preview settings becomes an ERROR shown as red wool with the
        // message "Error: " followed by the key, so unconfigured states still block placement.
        final Function<String, Validation> valid = s -> Objects.requireNonNullElseGet(
                preview.get(s),
                () -> new Validation(ValidationType.ERROR, new StaticMessenger("Error: " + s), XMaterial.RED_WOOL, Color.RED, null));
        for (Map.Entry<BlockVector3, BuildingConstructionValidation> entry : grids.entrySet()) {
            BlockVector3 position = entry.getKey();
            BuildingConstructionValidation currentValidation = entry.getValue();
            // Blocks the building already owns are left out of an upgrade preview, so its current
            // blocks never count as conflicts.
            if (isPreview && originalLand.contains(position)) {
                continue;
            }

            BlockInfo original = currentValidation.getActualBlock();
            SimpleChunkLocation locationChunk = SimpleLocation.of(buildingChunk.getWorld(), position).toSimpleChunkLocation();

            Validation state = null;
            boolean force = false;
            // Default message builder: lists each grouped position as a hover entry that shows the
            // block's current type, joined by separators.
            BiConsumer<ValidationGroup, MessagePlaceholderProvider> grouper = (g, p) ->
                    p.parse("locations", g.blocks.stream()
                            .map(vec -> {
                                Block block = world.getBlockAt(vec.getX(), vec.getY(), vec.getZ());
                                return new HoverMessage("{$sep}[" + LocationUtils.parseLocation(vec) + "{$sep}]",
                                        "{$p}Block{$colon} {$s}" + XBlock.getType(block),
                                        "").toString();
                            }).collect(Collectors.joining(" {$sep}- ")));

            // Checks run in this order and stop at the first hit: outside the origin chunk, schema
            // mismatch or match for new placements, any block that is not air or fluid, air or
            // fluid already used by another kingdom block, and otherwise ok.
            if (!buildingChunk.equals(locationChunk)) {
                state = valid.apply("out-of-chunk");
            } else {
                final EvaluatedBuildingMapping mapping;
                if (!isPreview && (mapping = matchers.get(position)) != null) {
                    if (mapping.matches()) {
                        state = valid.apply("ok");
                    } else {
                        // force keeps mismatched blocks out of the groups, because the matcher
                        // loop below reports each of them with its own location and schema name.
                        force = true;
                        hasProblems = true;
                        state = valid.apply("schema-mismatch");
                    }
                } else {
                    Block block = world.getBlockAt(position.getX(), position.getY(), position.getZ());
                    XMaterial material = XMaterial.matchXMaterial(block.getType());
                    // Air and fluids are the only blocks treated as free space; anything else
                    // conflicts.
                    if (!XTag.AIR.isTagged(material) && !XTag.FLUID.isTagged(material)) {
                        state = valid.apply("conflict");
                    } else {
                        final KingdomBlock other;
                        Land land = buildingChunk.getLand();
                        if (land != null && (other = land.getKingdomBlock(position)) != null) {
                            // Uses the dedicated key when configured, otherwise falls back to the
                            // generic conflict validation.
                            state = preview.getOrDefault("conflict-other-building", valid.apply("conflict"));
                            // Replaces the builder so the hover text names the occupying building,
                            // or says it is a protection sign, instead of the block type.
                            grouper = (g, p) -> {
                                String buildName;
                                if (other instanceof KingdomBuilding<?> otherBuilding) {
                                    buildName = otherBuilding.getStyle().getDisplayName().parse(p);
                                } else if (other instanceof ProtectionSign) {
                                    buildName = "Protection Sign";
                                } else {
                                    buildName = "Unknown: " + other;
                                }
                                p.parse("locations", g.blocks.stream()
                                        .map(x -> new HoverMessage(
                                                "{$sep}[" + LocationUtils.parseLocation(x) + "{$sep}]",
                                                "{$p}Building{$colon} {$s}" + buildName,
                                                "")
                                                .toString()).collect(Collectors.joining(" {$sep}- ")));
                            };
                        }
                    }
                }
            }

            if (state == null) {
                state = valid.apply("ok");
            }

            Color color;
            if (state == null) {
                color = Color.PINK;
            } else {
                color = state.getColor();
            }

            // Blocks are grouped by the Validation's message object as map key, so positions whose
            // states share one message are reported together. States without a message are only
            // coloured.
            if (!force && state != null && state.getMessage() != null) {
                final Validation finalState = state;
                final BiConsumer<ValidationGroup, MessagePlaceholderProvider> finalGrouper = grouper;
                groups.computeIfAbsent(state.getMessage(),
                                txt -> new ValidationGroup(finalState.getType(), finalGrouper))
                        .blocks
                        .add(position);
            }

            // Every block checked in this loop is drawn, using the block's current state as the
            // base and the state colour as the tint.
            visualizer.add(position, new PreviewBlockInfo(original, color));
        }

        List<Pair<ValidationType, Messenger>> problems = new ArrayList<>();
        // Each mismatched schema entry becomes its own ERROR with schema_displayname, location and
        // block placeholders, using a clone of the settings context so entries do not share
        // placeholders.
        if (!isPreview) {
            for (var entry : matchers.entrySet()) {
                EvaluatedBuildingMapping map;
                if (!(map = entry.getValue()).matches()) {
                    hasProblems = true;
                    BlockVector3 position = entry.getKey();
                    Block block = world.getBlockAt(position.getX(), position.getY(), position.getZ());
                    Messenger message = map.getMapping().getMismatchMessage();
                    MessagePlaceholderProvider context = schematic.getSettings().getMessageContext().clone()
                            .raw("schema_displayname", map.getMapping().getDisplayName())
                            .parse("location", LocationUtils.parseLocation(position))
                            .parse("block", XMaterial.matchXMaterial(block.getType()));
                    problems.add(Pair.of(ValidationType.ERROR, new ContextualMessenger(message, context)));
                }
            }
        }

        for (Map.Entry<Messenger, ValidationGroup> entry : groups.entrySet()) {
            // Any group of ERROR type marks the result as failing, which keeps the preview visible
            // in darkMode.
            if (entry.getValue().type == ValidationType.ERROR) {
                hasProblems = true;
            }
            // Each group gets a fresh clone of the context, and its consumer fills the locations
            // placeholder from the group's blocks.
            MessagePlaceholderProvider context = schematic.getSettings().getMessageContext().clone();
            entry.getValue().consumer.accept(entry.getValue(), context);
            problems.add(Pair.of(entry.getValue().type,
                    new ContextualMessenger(entry.getKey(), context)));
        }

        // @formatter:on
        if (hasProblems) {
            visualizer.setColor(Color.RED);
        } else {
            visualizer.setColor(Color.WHITE);
        }

        visualizer.setColor(new Color(0, 100, 255, 200));
        visualizer.displayBlocks();
        visualizer.crossBlockMarkers();

        // darkMode hides a clean result but still shows the preview when something is wrong.
        if (!darkMode || hasProblems) {
            visualizer.start();
        }

        if (!darkMode) {
            KingdomsLang.COMMAND_BUILDING_PREVIEW_PREVIEWING.sendMessage(player, new MessagePlaceholderProvider()
                    .withContext(player)
                    .raw("building", building.getStyle().getDisplayName()));
        }

        return problems;
    }

    /**
     * Runs after other listeners and only for unclaims that went through. Nexus structures are
     * always removed with their land; other structures only when the remove-unclaimed setting is
     * on. Removal is instant and fires no event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onUnclaim(UnclaimLandEvent e) {
        boolean deleteUnclaimed = KingdomsConfig.Structures.REMOVE_UNCLAIMED.getManager().getBoolean();
        for (Land land : e.getLands()) {
            // Walks an array copy of the structures, so removals during the loop do not touch the
            // collection being iterated.
            for (Structure structure : land.getStructures().values().toArray(new Structure[0])) {
                final StructureStyle style = structure.getStyle();
                if (deleteUnclaimed || style.getType().isNexus()) {
                    KingdomItemRemoveContext removeContext = new KingdomItemRemoveContext();
                    removeContext.dontCallEvent();
                    removeContext.setRemoveInstantly(true);
                    structure.remove(removeContext);
                }
            }
        }
    }

    /**
     * Reacts only to finished UPGRADING constructions of nexus types. A nation nexus sets the
     * nation's level, any other nexus sets its kingdom's level, and every online member is told.
     * The placeholders give the old level as the new level minus one: a nexus now at level 4
     * reports level 3 and next_level 4.
     */
    @EventHandler(ignoreCancelled = true)
    public final void onNexusUpgrade(KingdomBuildingFinishEvent<KingdomBuilding<?>> e) {
        KingdomBuildingType<?, ?, ?> type = e.getBuilding().getStyle().getType();
        if (!(type instanceof StructureTypeNexus)) return;
        if (e.getBuildingConstruction().getType() != BuildingConstructionType.UPGRADING) return;

        KingdomBuilding<?> building = (Structure) e.getBuilding();
        Kingdom upgradedKingdom = building.getLand().getKingdom();
        final Group group;
        final boolean isNation = type instanceof StructureTypeNationNexus;
        if (isNation) {
            group = upgradedKingdom.getNation();
        } else {
            group = upgradedKingdom;
        }
        group.setLevel(building.getLevel());
        MessagePlaceholderProvider placeholders = new MessagePlaceholderProvider()
                .withContext(group)
                .raw("level", building.getLevel() - 1)
                .raw("next_level", building.getLevel());
        KingdomsLang message = isNation ? KingdomsLang.NATION_UPGRADE_UPGRADED : KingdomsLang.KINGDOM_UPGRADE_UPGRADED;
        for (Player member : group.getOnlineMembers()) {
            message.sendMessage(member, placeholders);
        }
    }

    /**
     * Items without a Kingdoms compound are ignored. A Structure type is looked up first and a
     * Turret type only when there is none, and the matching style then names the dropped item
     * entity. Unknown types leave the drop untouched.
     */
    @EventHandler(ignoreCancelled = true)
    public final void onDropItem(PlayerDropItemEvent e) {
        Item drop = e.getItemDrop();
        ItemStack item = drop.getItemStack();

        NBTTagCompound root = ItemNBT.getTag(item);
        NBTTagCompound kingdoms =
                root.tryGetTag("Kingdoms", NBTTagType.COMPOUND);
        if (kingdoms == null) return;

        {
            KingdomBuildingStyle<?, ?, ?> style = null;
            String type = kingdoms.get("Structure", NBTTagType.STRING);
            if (type != null) {
                style = StructureRegistry.get().getStyle(type);
            } else {
                type = kingdoms.get("Turret", NBTTagType.STRING);
                if (type != null) {
                    style = TurretRegistry.get().getStyle(type);
                }
            }
            if (style != null) {
                style.droppedItemName(drop);
            }
        }
    }

    /**
     * LOWEST priority, so constructions and visuals are updated before later listeners see the
     * loaded lands. Turrets are handled before structures in each land.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void onChunkLoad(AsyncBatchLandLoadEvent e) {
        for (Land land : e.getLands()) {
            for (Turret turret : land.getTurrets().values()) {
                setChunkLoaded(turret, true);
            }
            for (Structure structure : land.getStructures().values()) {
                setChunkLoaded(structure, true);
            }
        }
    }

    /**
     * Wraps the single land in an array so the body mirrors the batch load handler.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public final void onChunkUnload(LandUnloadEvent e) {
        for (Land land : new Land[]{e.getLand()}) {
            for (Turret turret : land.getTurrets().values()) {
                setChunkLoaded(turret, false);
            }
            for (Structure structure : land.getStructures().values()) {
                setChunkLoaded(structure, false);
            }
        }
    }

    /**
     * A construction paused in AWAITING_CONTINUATION resumes on load; on unload it returns early,
     * so its chunk handler and visuals are left as they are. Any other construction is told its
     * origin chunk loaded or unloaded, and then its visuals are refreshed. Buildings that are not
     * under construction only refresh visuals on load.
     */
    private static void setChunkLoaded(KingdomBuilding<?> building, boolean isLoad) {
        Building kBuilding = building.getBuilding();
        if (kBuilding instanceof BuildingConstruction construction) {
            if (construction.getState() == BuildingConstructionState.AWAITING_CONTINUATION) {
                if (!isLoad) return;
                construction.continueLastState();
            }
            BlockVector2 mappedChunk = building.getOrigin().toSimpleChunkLocation().toBlockVector();
            if (isLoad) {
                construction.onChunkLoad(mappedChunk);
            } else {
                construction.onChunkUnload(mappedChunk);
            }
            building.updateVisuals();
        } else {
            if (!isLoad) return; // Ignore unload
            building.updateVisuals();
        }
    }

    /**
     * Runs after the claim succeeds and only when a player is online to be told. For each claimed
     * land, structures and then turrets beyond the claiming kingdom's limits are removed. An error
     * naming the chunk is sent whenever a limiter actually removed something.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onClaim(ClaimLandEvent e) {
        if (e.getPlayer() == null) return;

        final Player player = e.getPlayer().getPlayer();
        if (player == null) return;

        Kingdom claimer = e.getKingdom();
        for (final Land land : e.getLands()) {
            MessagePlaceholderProvider holders = new MessagePlaceholderProvider()
                    .withContext(claimer)
                    .parse("chunk", KingdomsLang.LOCATIONS_CHUNK.parse(LocationUtils.getChunkEdits(land.getLocation())));

            // The limiter steps run in this chain order, and a non-empty result means buildings
            // were removed.
            if (!BuildingLimiter.ofStructures(claimer, land).prepareForRemoval().process().removeExtra().isEmpty()) {
                KingdomsLang.STRUCTURES_LIMIT_REMOVED_EXTRA.sendError(player, holders);
            }

            if (!BuildingLimiter.ofTurrets(claimer, land).prepareForRemoval().process().removeExtra()
                    .isEmpty()) {
                KingdomsLang.TURRETS_LIMIT_REMOVED_EXTRA.sendError(player, holders);
            }
        }
    }

    /**
     * Applies only to players for whom PlayerUtils.invulnerableGameMode is true and who lack
     * CREATIVE_PICKUP; for them, picking up a kingdom item is cancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public final void onItemPickup(PlayerPickupItemEvent e) {
        final Player player = e.getPlayer();
        if (!PlayerUtils.invulnerableGameMode(player)) return;
        if (KingdomsDefaultPluginPermission.CREATIVE_PICKUP.hasPermission(player, true)) return;

        final ItemStack item = e.getItem().getItemStack();
        if (isKingdomItem(item)) e.setCancelled(true);
    }

    /**
     * Clicks outside any inventory are ignored. For players for whom invulnerableGameMode is true
     * and who lack INVENTORY_BYPASS, clicking a slot that holds a kingdom item is cancelled with
     * an error.
     */
    @EventHandler(ignoreCancelled = true)
    public final void onInventoryUse(InventoryClickEvent e) {
        final Inventory clickedInventory = e.getClickedInventory();
        if (clickedInventory == null) return;

        final Player player = (Player) e.getWhoClicked();
        if (!PlayerUtils.invulnerableGameMode(player)) return;
        if (KingdomsDefaultPluginPermission.INVENTORY_BYPASS.hasPermission(player, true)) return;

        final ItemStack item = e.getCurrentItem();
        if (isKingdomItem(item)) {
            KingdomsLang.KINGDOM_ITEM_INVENTORY.sendError(player);
            e.setCancelled(true);
        }
    }

    /**
     * Setter for EntityShootBowEvent's private consumable field. It stays null when
     * XReflection.supports(14) is false or the field cannot be reached, and the failure is
     * printed.
     */
    private static final MethodHandle consumableSetter;

    static {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodHandle setter = null;
        try {
            if (XReflection.supports(14)) {
                Field consumable = EntityShootBowEvent.class.getDeclaredField("consumable");
                consumable.setAccessible(true);
                setter = lookup.unreflectSetter(consumable);
            }
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            ex.printStackTrace();
        }
        consumableSetter = setter;
    }

    /**
     * LOW priority so the consumed item is changed before later listeners run. When
     * XReflection.supports(13) is false, every bow shot is cancelled. Otherwise only players
     * outside creative who would spend a kingdom item are handled: the first ordinary arrow in
     * storage becomes the consumable, and with no such arrow the shot is cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public final void onKingdomItemShoot(EntityShootBowEvent e) {
        if (!XReflection.supports(13)) {
            e.setCancelled(true);
            return;
        }

        final ItemStack consumed = e.getConsumable();
        if (consumed == null) return;

        if (!(e.getEntity() instanceof Player)) return;
        if (!KingdomItem.isKingdomItem(consumed)) return;

        Player player = ((Player) e.getEntity());
        if (player.getGameMode() == GameMode.CREATIVE) return;

        // Swap the consumed kingdom item for the first ordinary arrow in the inventory
        for (ItemStack arrow : player.getInventory().getStorageContents()) {
            // Matching on "ARROW" in the material name also accepts tipped and spectral arrows.
            // Kingdom items are skipped so one kingdom item is never swapped for another.
            if (arrow != null && arrow.getType().name().contains("ARROW") && !KingdomItem.isKingdomItem(arrow)) {
                e.setConsumeItem(false);
                try {
                    consumableSetter.invoke(e, arrow);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }

        // No common arrows? GG
        e.setConsumeItem(false);
        // Cancelling keeps the kingdom item in place, and the player is told why the shot failed.
        e.setCancelled(true);
        KingdomsLang.KINGDOM_ITEM_SHOOT.sendError(player);
    }

    /**
     * Any kingdom item among the crafting ingredients cancels the craft with an error. The first
     * element of a Bukkit crafting inventory's contents is the result slot, so it is skipped and a
     * kingdom item sitting in the result does not block crafting.
     */
    @EventHandler(ignoreCancelled = true)
    public final void onUseKingdomItemForCrafting(CraftItemEvent e) {
        boolean beforeRecipe = true;
        for (ItemStack item : e.getInventory().getContents()) {
            if (beforeRecipe) {
                beforeRecipe = false;
                continue;
            }
            if (item == null || item.getType() == Material.AIR) continue;
            if (KingdomItem.isKingdomItem(item)) {
                KingdomsLang.KINGDOM_ITEM_CRAFT.sendError(e.getWhoClicked());
                e.setCancelled(true);
                return;
            }
        }
    }

    /**
     * MONITOR priority so holograms show the final ammo once other listeners have had their say.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onTurretAmmo(TurretAmmoFillEvent e) {
        e.getBuilding().updateHolograms();
    }

    /**
     * Same as the ammo handler, refreshing holograms after a turret mode change that was not
     * cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onTurretMode(TurretModeChangeEvent e) {
        e.getBuilding().updateHolograms();
    }

}

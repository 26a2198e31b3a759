package org.renvaro.constants.land.abstraction;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.accessor.ConfigAccessor;
import org.renvaro.config.accessor.KeyedConfigAccessor;
import org.renvaro.constants.base.KeyedKingdomsObject;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.item.KingdomItem;
import org.renvaro.constants.item.KingdomItemCreateSettings;
import org.renvaro.constants.item.KingdomItemData;
import org.renvaro.constants.land.KingdomBlock;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.building.Building;
import org.renvaro.constants.land.building.BuildingConstruction;
import org.renvaro.constants.land.building.BuildingConstructionListener;
import org.renvaro.constants.land.building.BuildingConstructionState;
import org.renvaro.constants.land.building.BuildingConstructionType;
import org.renvaro.constants.land.building.info.BuildingFunctionalPoint;
import org.renvaro.constants.land.building.info.BuildingSchematic;
import org.renvaro.constants.land.building.info.BuildingSettings;
import org.renvaro.constants.land.building.info.block.BlockInfo;
import org.renvaro.constants.land.building.singleblocked.SingleBlockedConstruction;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.database.dataprovider.DataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.events.general.upgrade.UpgradeEvent;
import org.renvaro.events.items.KingdomBuildingFinishEvent;
import org.renvaro.events.items.KingdomBuildingRemoveEvent;
import org.renvaro.events.items.KingdomBuildingUpgradeEvent;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.events.items.KingdomsBlockEvent;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.provider.CascadingMessageContextProvider;
import org.renvaro.nbt.tag.NBTTagCompound;
import org.renvaro.nbt.tag.NBTTagInt;
import org.renvaro.nbt.tag.NBTTagString;
import org.renvaro.platform.bukkit.item.ItemNBT;
import org.renvaro.platform.bukkit.location.BukkitWorld;
import org.renvaro.server.location.BlockLocation3;
import org.renvaro.server.location.BlockVector3;
import org.renvaro.server.location.Direction;
import org.renvaro.utils.compilers.expressions.MathExpression;

/**
 * A building of a {@link KingdomBuildingStyle} standing in a land: a structure or a turret. It is
 * kept under its origin block; its level and durability come from its style's settings, and its
 * blocks are described by {@link #getBuilding()}.
 *
 * @param <S> the style of the building
 */
public abstract class KingdomBuilding<S extends KingdomBuildingStyle<?, ?, ?>> extends KeyedKingdomsObject<SimpleLocation>
        implements KingdomBlock, CascadingMessageContextProvider {
    protected final S style;
    protected final SimpleLocation origin;
    protected int level = 1;
    protected double durability;
    protected Building building;
    /**
     * Volatile, so hasObjectExpired() sees the value remove() set on another thread.
     */
    private volatile boolean removed;
    /**
     * A land that is not stored, used while the building is checked before its chunk is claimed.
     */
    private Land dummyLand;

    protected KingdomBuilding(S style, SimpleLocation origin) {
        this.style = Objects.requireNonNull(style, "Building style cannot be null");
        this.origin = Objects.requireNonNull(origin, "Building origin cannot be null");
    }

    public S getStyle() {
        return style;
    }

    @Override
    public SimpleLocation getOrigin() {
        return origin;
    }

    @Override
    public SimpleLocation getKey() {
        return origin;
    }

    /**
     * The land the building stands in, or the dummy land while it is being checked before a claim.
     */
    @Override
    public Land getLand() {
        // The dummy land wins over the stored land. It has to be cleared with setDummyLand(null)
        // for the real land to be returned.
        if (dummyLand != null) return dummyLand;
        return origin.toSimpleChunkLocation().getLand();
    }

    public void setDummyLand(Land dummyLand) {
        this.dummyLand = dummyLand;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMaxLevel(Kingdom kingdom) {
        return style.getMaxLevel(getMessageContext().withContext(kingdom));
    }

    public int getUpgradeCost(Kingdom kingdom) {
        // The cast truncates: a cost of 12.9 gives 12.
        return (int) style.getUpgradeCost(getMessageContext().withContext(kingdom));
    }

    /**
     * Whether the building can be damaged: its style gives it a positive maximum durability.
     */
    public boolean hasDurability() {
        // A maximum of zero or less means the building takes no damage.
        return style.getMaxDurability(getMessageContext()) > 0;
    }

    public double getDurability() {
        return durability;
    }

    public void setDurability(double durability) {
        this.durability = durability;
    }

    /**
     * Never goes below zero.
     */
    public void decreaseDurability(double amount) {
        // Durability 5 minus 8 gives 0, not -3.
        durability = Math.max(0, durability - amount);
    }

    /**
     * The building's placeholders: its style, level, durability and where it is.
     */
    @Override
    public void addMessageContextEdits(@NotNull MessagePlaceholderProvider context) {
        style.addMessageContextEdits(context);
        context.raw("level", level);
        // "level" and "lvl" are two names for the same value.
        context.raw("lvl", level);
        context.raw("durability", durability);
        context.raw("x", origin.getX());
        context.raw("y", origin.getY());
        context.raw("z", origin.getZ());
        context.raw("world", origin.getWorld());
    }

    /**
     * The blocks it occupies now: a construction while it is built, upgraded or demolished; null
     * until it is placed.
     */
    public Building getBuilding() {
        return building;
    }

    /**
     * The settings of the style at the level: build durations from "build-duration", the preview
     * of "preview" (none by default), and the functional points of "functional-points" (by
     * default the origin block is the "interaction" point).
     */
    public BuildingSettings getBuildingSettings(int level) {
        MessagePlaceholderProvider context = getMessageContext();
        // This overrides the current level, so the style's expressions are worked out for the
        // level asked for.
        context.raw("level", level);
        context.raw("lvl", level);

        Map<BuildingConstructionType, MathExpression> durations = new EnumMap<>(BuildingConstructionType.class);
        // Every construction type gets an entry.
        for (BuildingConstructionType type : BuildingConstructionType.values()) durations.put(type, style.getBuildDuration(type));

        Map<String, BuildingSettings.Validation> preview = new HashMap<>();
        ConfigAccessor previewSection = style.getOption("preview").getSection();
        if (previewSection != null) {
            for (String key : previewSection.getKeys()) {
                ConfigAccessor entry = previewSection.gotoSection(key);
                String message = entry.getString("message");
                String color = entry.getString("color");
                // "type" and "material" are required and upper-cased. A missing one throws on
                // toUpperCase, and an unknown name throws from valueOf. A missing "color" gives
                // white.
                preview.put(key, new BuildingSettings.Validation(
                        BuildingSettings.ValidationType.valueOf(entry.getString("type").toUpperCase(Locale.ENGLISH)),
                        message == null ? null : new StaticMessenger(message),
                        XMaterial.valueOf(entry.getString("material").toUpperCase(Locale.ENGLISH)),
                        color == null ? java.awt.Color.WHITE : java.awt.Color.decode(color),
                        null));
            }
        }

        List<BuildingFunctionalPoint> points = new ArrayList<>();
        ConfigAccessor pointsSection = style.getOption("functional-points").getSection();
        if (pointsSection == null) {
            // The default point sits at offset 0, 0, 0 from the origin.
            points.add(new BuildingFunctionalPoint(BlockVector3.of(0, 0, 0), "interaction", "interaction"));
        } else {
            for (String name : pointsSection.getKeys()) {
                ConfigAccessor point = pointsSection.gotoSection(name);
                String text = point.getString("location");
                // A missing location, or one given as a section, falls back to 0, 0, 0.
                List<Integer> at = point.get("location").getSection() == null && text != null ? parseVector(text) : List.of(0, 0, 0);
                points.add(new BuildingFunctionalPoint(BlockVector3.of(at.get(0), at.get(1), at.get(2)), point.getString("type"), name));
            }
        }
        return new BuildingSettings(context, durations, preview, points);
    }

    private static List<Integer> parseVector(String text) {
        String[] parts = text.split(",");
        // "1, 2, -3" gives [1, 2, -3]. A part that isn't an integer throws NumberFormatException.
        if (parts.length != 3) throw new IllegalArgumentException("A location needs x, y, z: " + text);
        return List.of(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }

    /**
     * The block that stands for the building at the level: the "block" option, one material or
     * one per level (the closest configured level is used).
     */
    public XMaterial getBlockMaterial(int level) {
        KeyedConfigAccessor option = style.getOption("block");
        ConfigAccessor perLevel = option.getSection();
        String name;
        if (perLevel == null) name = option.getString();
        else name = perLevel.getString(String.valueOf(KingdomsConfig.getClosestLevelSection(perLevel, level)));
        if (name == null) throw new IllegalStateException("No block set for building style " + style);
        return XMaterial.valueOf(name.toUpperCase(Locale.ENGLISH));
    }

    /**
     * A construction for the schematic, not prepared or started.
     */
    public BuildingConstruction prepareBuilding(BuildingSchematic schematic) {
        // Upgrades and previews show the next level: a level-2 building gets the level-3 block.
        int level = schematic.getType() == BuildingConstructionType.UPGRADING || schematic.getType() == BuildingConstructionType.PREVIEW
                ? this.level + 1 : this.level;
        BlockInfo block = BlockInfo.create(getBlockMaterial(level), style.getSkull(level), schematic.getFacing());
        return new SingleBlockedConstruction(schematic.getOrigin(), schematic.getType(), BuildingConstructionState.NONE,
                schematic.getFacing(), Duration.ZERO, block);
    }

    private BlockLocation3 originBlock() {
        World world = origin.getBukkitWorld();
        // Throws while the world is unloaded, because the construction needs a real world.
        if (world == null) throw new IllegalStateException("World of building is not loaded: " + this);
        return origin.toBlockVector().inWorld(new BukkitWorld(world));
    }

    /**
     * Starts a construction of the type for the level: when it finishes, the finish event is fired
     * and the building's visuals are refreshed.
     */
    protected BuildingConstruction construct(BuildingConstructionType type, int level, Direction facing) {
        BuildingSettings settings = getBuildingSettings(level);
        BuildingConstruction construction = prepareBuilding(new BuildingSchematic(type, originBlock(), facing, settings));
        // The listener is attached before the caller starts the construction, so the finish can't
        // be missed.
        construction.prepare(settings);
        listenForFinish(construction);
        this.building = (Building) construction;
        return construction;
    }

    private void listenForFinish(BuildingConstruction construction) {
        construction.addListener(new BuildingConstructionListener() {
            @Override
            public void onStateChange(BuildingConstructionState from, BuildingConstructionState to) {
                // Only the first move into FINISHED counts, so finish handling and the level bump
                // never run twice.
                if (to != BuildingConstructionState.FINISHED || from.isFinished()) return;
                onConstructionFinished(construction);
                Bukkit.getPluginManager().callEvent(new KingdomBuildingFinishEvent<>(KingdomBuilding.this, construction));
                updateVisuals();
            }
        });
    }

    /**
     * What a finished construction changes in the building (e.g. the level of an upgrade).
     */
    protected void onConstructionFinished(BuildingConstruction construction) {
        // The level only changes here, after the upgrade finishes, so upgrade() leaves it as it
        // is.
        if (construction.getType() == BuildingConstructionType.UPGRADING) level++;
    }

    /**
     * Puts the building in its land and starts building it; one item is taken from the stack it
     * was placed from.
     */
    public void place(KingdomItemPlaceContext context) {
        Land land = getLand();
        if (land == null) throw new IllegalStateException("Cannot place a building outside a land: " + this);
        Direction facing = context.getFacing() == null ? Direction.NORTH : context.getFacing();
        // A new building starts at full durability.
        durability = style.getMaxDurability(getMessageContext());

        // The construction has to exist before its region's blocks can be mapped to the building.
        BuildingConstruction construction = construct(BuildingConstructionType.CONSTRUCTING, level, facing);
        addTo(land);
        for (BlockVector3 block : ((Building) construction).getRegion().getBlocks()) land.unsafeGetKingdomBlocks().put(block, this);

        ItemStack item = context.getFromItem();
        if (item != null) item.setAmount(item.getAmount() - 1);
        // Starts last, once the land and its block mapping already hold the building.
        construction.start();
    }

    /**
     * Takes the building out of its land and its block out of the world, unless the removal event
     * is cancelled; the item of the building drops when the context asks for it.
     */
    public KingdomsBlockEvent<?> remove(KingdomItemRemoveContext context) {
        KingdomBuildingRemoveEvent<KingdomBuilding<S>> event = new KingdomBuildingRemoveEvent<>(context.getCause(), context.getPlayer(), this);
        if (context.shouldCallEvent()) Bukkit.getPluginManager().callEvent(event);
        // A cancelled removal changes nothing, and the before-remove hook does not run.
        if (event.isCancelled()) return event;

        if (context.getBeforeRemove() != null) context.getBeforeRemove().run();
        Land land = getLand();
        if (land != null) {
            removeFrom(land);
            if (building != null) {
                // Only entries still mapping to this building are dropped.
                for (BlockVector3 block : building.getRegion().getBlocks()) land.unsafeGetKingdomBlocks().remove(block, this);
            }
        }
        Block block = origin.getBlock();
        if (block != null) {
            if (context.isDropsItem() && style.hasItem()) {
                // Without a land, the item is made with no kingdom.
                block.getWorld().dropItemNaturally(block.getLocation(), getItem(new KingdomItemCreateSettings(land == null ? null : land.getKingdom(), context.getPlayer())).getItem());
            }
            block.setType(org.bukkit.Material.AIR);
        }
        if (building != null) building.unload();
        // Set only after the removal went through.
        removed = true;
        return event;
    }

    /**
     * Starts upgrading to the next level, unless the upgrade event is cancelled. The level changes
     * when the construction finishes.
     */
    public UpgradeEvent upgrade(int newLevel, int cost, KingdomPlayer player) {
        KingdomBuildingUpgradeEvent<KingdomBuilding<S>> event = new KingdomBuildingUpgradeEvent<>(player, this, newLevel, cost);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;
        // An upgrade keeps the current facing, or faces north if nothing is built yet.
        Direction facing = building == null ? Direction.NORTH : building.getFacing();
        construct(BuildingConstructionType.UPGRADING, newLevel, facing).start();
        return event;
    }

    /**
     * Back to full durability.
     */
    public void repair() {
        durability = style.getMaxDurability(getMessageContext());
    }

    /**
     * The item that places this building again: the style's "item" (its "material", "name" and
     * "lore"), carrying the style's name and the building's level under the handler's namespace.
     */
    public KingdomItem getItem(KingdomItemCreateSettings settings) {
        ConfigAccessor itemSection = style.getOption("item").getSection();
        if (itemSection == null) throw new IllegalStateException("Building style has no item: " + style);
        String materialName = Objects.requireNonNull(itemSection.getString("material"), () -> "No item material for building style " + style);
        // parseMaterial() gives null when the server lacks the material, which makes
        // requireNonNull throw with that message.
        org.bukkit.Material material = Objects.requireNonNull(XMaterial.valueOf(materialName.toUpperCase(Locale.ENGLISH)).parseMaterial(),
                () -> "Item material not supported by this server: " + materialName);
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        MessagePlaceholderProvider context = getMessageContext();
        String name = itemSection.getString("name");
        if (name != null) meta.setDisplayName(new StaticMessenger(name).parse(context));
        List<String> lore = itemSection.get("lore").getStringList();
        if (lore != null && !lore.isEmpty()) {
            List<String> lines = new ArrayList<>(lore.size());
            for (String line : lore) lines.add(new StaticMessenger(line).parse(context));
            meta.setLore(lines);
        }
        stack.setItemMeta(meta);

        NBTTagCompound root = ItemNBT.getTag(stack);
        // An empty "Kingdoms" compound is set first. requireNonNull fails if the stack still isn't
        // read as a kingdom item.
        root.set("Kingdoms", NBTTagCompound.empty());
        KingdomItem item = Objects.requireNonNull(KingdomItem.getKingdomItem(ItemNBT.setTag(stack, root)));

        // Throws NullPointerException if the handler is null.
        Namespace namespace = getKingdomBlockHandler().getNamespace();
        KingdomItemData data = KingdomItemData.createEmpty(namespace);
        NBTTagCompound buildingData = NBTTagCompound.empty();
        buildingData.set("type", NBTTagString.of(style.getName()));
        // deserialize() reads this level back when the building is placed from the item.
        buildingData.set("level", NBTTagInt.of(level));
        data.setData(buildingData);
        // The creator is only recorded when a player asked for the item.
        if (settings.getRequestedBy() != null) data.setCreatedBy(settings.getRequestedBy().getId());
        item.getData().put(namespace, data);
        item.applyChanges();
        return item;
    }

    /**
     * Writes what the data keeps of the building: its style (as "type", like its item), level and durability, and
     * its construction under "building".
     */
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        SectionableDataSetter provider = context.getDataProvider();
        provider.setString("type", style.getName());
        provider.setInt("level", level);
        provider.setDouble("durability", durability);
        // Needs a placed or loaded building. With a null building this throws
        // NullPointerException.
        building.serialize(context.createFor(provider.createSection("building")));
    }

    /**
     * Reads what an item or the data keeps of the building: its level; from the data also its durability and its
     * construction, in the state it was saved in, which goes on when the building is {@link #load(Land) loaded}.
     */
    public void deserialize(DeserializationContext<?> context) {
        DataGetter provider = context.getDataProvider();
        // Any other provider leaves the defaults: level 1 and no construction.
        if (!(provider instanceof SectionableDataGetter sectionable)) return;
        level = sectionable.getInt("level");
        SectionableDataGetter saved = sectionable.get("building");
        // Item data saves no construction state, so only the level is read from it.
        if (saved.getString("state") == null) return;
        durability = sectionable.getDouble("durability");
        BuildingConstructionType type = BuildingConstructionType.valueOf(saved.getString("type"));
        BuildingConstructionState state = BuildingConstructionState.valueOf(saved.getString("state"));
        Direction facing = Direction.valueOf(saved.getString("facing"));
        // An upgrade that didn't finish is still building the next level.
        int buildLevel = type == BuildingConstructionType.UPGRADING && !state.isFinished() ? level + 1 : level;
        // The construction is built in state NONE and prepared first. The saved state is set
        // afterwards and only resumed by load().
        SingleBlockedConstruction construction = new SingleBlockedConstruction(originBlock(), type, BuildingConstructionState.NONE, facing,
                Duration.ofMillis(saved.getLong("timePassed")), BlockInfo.create(getBlockMaterial(buildLevel), style.getSkull(buildLevel), facing));
        construction.prepare(getBuildingSettings(buildLevel));
        construction.setLastState(state);
        // A finished construction gets no listener, so an upgrade saved as finished is not counted
        // again.
        if (!state.isFinished()) listenForFinish(construction);
        building = (Building) construction;
    }

    /**
     * Puts a building read from the data back in its land with its blocks, and goes on with its construction from
     * the state it was saved in (a finished one sets its block again).
     */
    public void load(Land land) {
        addTo(land);
        // deserialize() must have found a saved state first, or building is null and this throws.
        for (BlockVector3 block : building.getRegion().getBlocks()) land.unsafeGetKingdomBlocks().put(block, this);
        ((BuildingConstruction) building).continueLastState();
    }

    /**
     * Plays the sound of the style's "sounds" option for the action at the building, if it has one.
     */
    public void playSound(String action) {
        String sound = style.getOption("sounds", action).getString();
        if (sound == null) return;
        World world = origin.getBukkitWorld();
        if (world == null) return;
        org.bukkit.Location at = origin.toBukkitLocation();
        List<org.bukkit.entity.Player> hearing = new ArrayList<>();
        for (org.bukkit.entity.Player player : world.getPlayers()) {
            // Compares squared distance against 16 squared, i.e. within 16 blocks. Every player
            // here is in the same world, so distanceSquared won't throw.
            if (player.getLocation().distanceSquared(at) <= 16 * 16) hearing.add(player);
        }
        XSound.parse(sound).soundPlayer().forPlayers(hearing.toArray(new org.bukkit.entity.Player[0])).play();
    }

    public abstract void updateHolograms();

    /**
     * Refreshes everything shown for the building: its holograms.
     */
    public void updateVisuals() {
        updateHolograms();
    }

    /**
     * Adds the building to its kind's map of the land (the land's structures or turrets).
     */
    protected abstract void addTo(Land land);

    protected abstract void removeFrom(Land land);

    /**
     * Whether it was removed from its land.
     */
    @Override
    public boolean hasObjectExpired() {
        // True only once remove() has gone past the cancellation check.
        return removed;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(style=" + style.getName() + ", origin=" + origin + ", level=" + level + ')';
    }

    /**
     * The block at the building's origin, or null if its world isn't loaded.
     */
    public Block getBlock() {
        return origin.getBlock();
    }
}

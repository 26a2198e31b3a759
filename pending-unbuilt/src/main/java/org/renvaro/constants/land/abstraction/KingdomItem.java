/*
 * Base type for a kingdom item: a block placed at a fixed location with a style and a level, whose
 * per-level block material, skin, holograms, sounds, particles, drop item and formulas come from
 * the style's config. Placement and removal fire a Bukkit event first, which modifiers and
 * listeners may cancel, and only then change the block, holograms, sounds, particles and stored
 * data. Per-level options are resolved by picking the closest configured level section for the
 * current level. Holograms are packet armor stands tracked per viewing player's entity id,
 * alongside a UUID set of real armor-stand entities that are cleared from around the block before
 * new ones spawn.
 */
package org.renvaro.constants.land.abstraction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterators;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.renvaro.abstraction.LandOperator;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KeyedConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.base.KingdomsObject;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.Pair;
import org.renvaro.data.database.dataprovider.DataSetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.data.handlers.DataHandlerMetadata;
import org.renvaro.events.items.KingdomItemBreakEvent;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemPlaceEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.gui.objects.GUIOptionParser;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.checkerframework.common.value.qual.IntRange;
import org.jetbrains.annotations.MustBeInvokedByOverriders;
import org.renvaro.libs.xseries.ReflectionUtils;
import org.renvaro.libs.xseries.XBlock;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.managers.KingdomsTimings;
import org.renvaro.managers.land.KingdomItemGUIProtection;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.RomanNumber;
import org.renvaro.utils.internal.integer.IntHashMap;
import org.renvaro.utils.internal.nonnull.NonNullMap;
import org.renvaro.utils.nbt.ItemNBT;
import org.renvaro.utils.nbt.NBTTagCompound;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;
import org.renvaro.utils.nms.EntityFactory;
import org.renvaro.utils.nms.HologramFactory;
import org.renvaro.utils.string.StringUtils;
import org.renvaro.utils.versionsupport.VersionSupport;

/**
 * A base implementation for a kingdom item placed at a location.
 *
 * @param <T> the class type of the item style
 */
public abstract class KingdomItem<T extends KingdomItemStyle<?, ?, ?>> extends KingdomsObject<SimpleLocation> implements LandOperator {
    /**
     * Style that supplies every per-level setting; most lookups in this class go through its
     * options.
     */
    protected final @NonNull T style;
    /**
     * Item position; equality uses it alone, and removal uses it as the key into the open-GUI map.
     */
    protected final transient @NonNull SimpleLocation location;
    /**
     * Used in getTags as the NBT key inside the "Kingdoms" compound, with the style name as its
     * value.
     */
    private final transient @NonNull String metaType;
    /**
     * The level of this item.
     */
    protected @IntRange(from = 1) int level = 1;
    /**
     * UUIDs of real armor-stand entities; serialized under "holograms", and emptied by
     * removeNearbyHolograms after matching nearby stands are removed.
     */
    @Deprecated
    private @Nullable Set<UUID> hologramIds = new HashSet<>();
    /**
     * Maps a player's entity id to the packet armor stands shown to that player; one spawn batch
     * stores the same list for every player in it.
     */
    private final IntHashMap<List<ArmorStand>> hologramStands = new IntHashMap<>();

    /**
     * Every argument must be non-null; level starts at 1 and the hologram UUID set starts empty.
     */
    public KingdomItem(@NonNull String metaType, @NonNull T style, @NonNull SimpleLocation location) {
        super(new NonNullMap<>());
        this.metaType = Objects.requireNonNull(metaType, "Kingdom item meta type cannot be null");
        this.style = Objects.requireNonNull(style, "Kingdom item type cannot be null");
        this.location = Objects.requireNonNull(location, "Kingdom item location cannot be null");
    }

    /**
     * Always throws; items expose their position through getLocation instead.
     */
    @Override
    public final @NonNull SimpleLocation getDataKey() {
        throw new UnsupportedOperationException();
    }

    /**
     * Derived from hashCode, so the result depends on location, style and the current hologram
     * UUIDs.
     */
    @Override
    public final @NonNull String getCompressedData() {
        return String.valueOf(hashCode());
    }

    /**
     * Formats a decimal number.
     *
     * @param value the value to format.
     * @return the formatted value.
     * @see StringUtils#toFancyNumber(double)
     */
    protected String round(double value) {
        return StringUtils.toFancyNumber(value);
    }

    /**
     * Starts at 15 and folds in location, style and the hologram UUID set with factor 31; a null
     * set adds 0.
     */
    @Override
    public int hashCode() {
        int hash = 15;

        hash = 31 * hash + location.hashCode();
        hash = 31 * hash + style.hashCode();
        hash = 31 * hash + (hologramIds == null ? 0 : hologramIds.hashCode());

        return hash;
    }

    /**
     * Any two KingdomItem instances at the same location are equal, whatever their style or level.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KingdomItem)) return false;
        KingdomItem<?> KingdomItem = (KingdomItem<?>) o;
        return location.equals(KingdomItem.location);
    }

    public @NonNull T getStyle() {
        return style;
    }

    /**
     * Resolves the Bukkit block anew on each call.
     */
    public @NonNull Block getBlock() {
        return location.toBukkitLocation().getBlock();
    }

    /**
     * Removes with KingdomItemRemoveContext.DEFAULT.
     */
    public final KingdomItemBreakEvent<?> remove() {
        return this.remove(KingdomItemRemoveContext.DEFAULT);
    }

    /**
     * Placeholder context of the owning land's kingdom, with the current level under both "lvl"
     * and "level".
     */
    public PlaceholderContextBuilder getContext() {
        Kingdom kingdom = getLand().getKingdom();
        return new PlaceholderContextBuilder()
                .withContext(kingdom)
                .raw("lvl", level)
                .raw("level", level);
    }

    /**
     * Fills land and kingdom into the context first so the modifier and listeners can read them;
     * the event reaches listeners only if the modifier left it uncancelled, and a listener cancel
     * also cancels a Cancellable cause and returns before anything is placed.
     */
    @MustBeInvokedByOverriders
    public KingdomItemPlaceEvent<?> place(KingdomItemPlaceContext context) {
        context.land = getLand();
        context.kingdom = context.land.getKingdom();

        KingdomItemPlaceEvent<?> event = new KingdomItemPlaceEvent<>(context.getCause(), context.getPlayer(), this);
        if (context.getModifier() != null) context.getModifier().accept(event);

        if (!event.isCancelled()) {
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                if (context.getCause() instanceof Cancellable) ((Cancellable) context.getCause()).setCancelled(true);
                return event;
            }
        }

        ItemStack fromItem = context.getFromItem();
        if (fromItem != null) {
            // Consumes one item from the source stack, e.g. 5 becomes 4.
            fromItem.setAmount(fromItem.getAmount() - 1);
        }
        // Sets the block material and skin for the current level before any rotation is applied.
        if (context.replaceBlock()) {
            Block block = getBlock();
            XMaterial blockMaterial = style.getBlockMaterial(level);
            XBlock.setType(block, blockMaterial);
            style.setSkin(block, level);

            Player player;
            if (context.getPlayer() != null && (player = context.getPlayer().getPlayer()) != null) {
                // Uses the opposite of the player's block face; up or down results leave the block
                // unrotated.
                final BlockFace direction = LocationUtils.getPlayerBlockFace(player).getOppositeFace();
                if (direction != BlockFace.UP && direction != BlockFace.DOWN) { // Not ceiling or ground
                    XBlock.setDirection(block, direction);
                    VersionSupport.rotate(block, blockMaterial.parseMaterial(), player);

                    // Block data is only available from 1.13 onwards.
                    if (ReflectionUtils.supports(13)) {
                        // On servers with block data, facing is also set on Directional data and
                        // written back with physics applied.
                        BlockData blockData = block.getBlockData();
                        if (blockData instanceof Directional) {
                            final Directional dir = (Directional) blockData;
                            dir.setFacing(direction);
                            block.setBlockData(blockData, true);
                        }
                    }
                }
            }
        }
        // Holograms are spawned for the kingdom held by the context.
        if (context.holograms()) spawnHolograms(context.getKingdom());
        // Looks up the "place" keys in the per-level sound and particle sections.
        if (context.playSound()) {
            playSound("place");
            displayParticle("place");
        }

        return event;
    }

    /**
     * Same event pattern as place; the drop decision is read from the event afterwards, so the
     * modifier or listeners can change whether the item drops.
     */
    @MustBeInvokedByOverriders
    public @NonNull KingdomItemBreakEvent<?> remove(KingdomItemRemoveContext context) {
        KingdomItemBreakEvent<?> event = new KingdomItemBreakEvent<>(context.getCause(), context.getPlayer(), this, context.getDropsItem());
        if (context.getModifier() != null) context.getModifier().accept(event);

        if (!event.isCancelled()) {
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                if (context.getCause() instanceof Cancellable) ((Cancellable) context.getCause()).setCancelled(true);
                return event;
            }
        }

        // A Bukkit copy of the position, used both for clearing the block and as the drop point.
        Location location = this.location.toBukkitLocation();
        // The block becomes air before the item is dropped on that spot.
        if (context.getReplaceBlock()) location.getBlock().setType(Material.AIR);
        if (event.dropsItem()) {
            // The owning land's kingdom fills the drop item's name and lore placeholders.
            dropItem(location, getLand().getKingdom());
        }
        if (context.getRemoveHolograms()) removeHolograms();
        // Subclass hook for clearing the item's own stored data.
        if (context.getRemoveData()) removeData();
        if (context.getPlaySound()) {
            playSound("break");
            displayParticle("break");
        }

        // Removing the entry and closing every viewer's inventory keeps no GUI open on an item
        // that no longer exists.
        List<Player> openedGuis = KingdomItemGUIProtection.OPENED_GUI.remove(this.location);
        if (openedGuis != null) {
            openedGuis.forEach(HumanEntity::closeInventory);
        }

        return event;
    }

    /**
     * Drops the kingdom item at a specified {@link Location}.
     *
     * @param location the location to drop at.
     */
    public void dropItem(Location location, Kingdom kingdom) {
        // Nothing drops when the style has no item or its item config fails to parse.
        if (!style.hasItem()) return;

        ItemStack item = getItem(kingdom);
        if (item == null) return;
        Item item0 = location.getWorld().dropItemNaturally(location, item);

        // Lets the style adjust the dropped entity's name.
        style.droppedItemName(item0);
    }

    /**
     * Removes the data kept for this item when it's removed.
     */
    protected abstract void removeData();

    /**
     * Writes style name as "type", the level, the hologram UUIDs only when any exist, then handler
     * metadata.
     */
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        SectionableDataSetter dataProvider = context.getDataProvider();
        dataProvider.setString("type", style.getName());
        dataProvider.setInt("level", level);

        if (hologramIds != null && !hologramIds.isEmpty()) {
            dataProvider.get("holograms").setCollection(hologramIds, DataSetter::setUUID);
        }

        DataHandlerMetadata.serializeMetadata(dataProvider, this);
    }

    /**
     * Destroys every tracked stand for every player in the world in one call, then forgets all
     * per-player entries and clears the UUID-tracked stands near the block.
     */
    public void removeHolograms() {
        KingdomsTimings.addTiming();

        // One bulk call to destroy all entities instead of sending many packets to destroy each single one.
        EntityFactory.removeEntity(
                location.getBukkitWorld().getPlayers(),
                StreamSupport.stream(Spliterators.spliteratorUnknownSize(hologramStands.iterator(), 0), false)
                        .flatMap(List::stream)
                        .map(ArmorStand::getEntityId)
                        .collect(Collectors.toList())
        );
        // Cleared after the destroy call because the ids are read from these lists.
        hologramStands.clear();

        removeNearbyHolograms();
    }

    /**
     * Always drops each player's entry; only with fast set is a destroy call sent to that player
     * for those stands.
     */
    public void removeHolograms(Collection<? extends Player> players, boolean fast) {
        KingdomsTimings.addTiming();
        for (Player player : players) {
            List<ArmorStand> list = hologramStands.remove(player.getEntityId());
            if (fast && list != null) {
                EntityFactory.removeEntity(
                        Collections.singleton(player),
                        list.stream()
                                .map(ArmorStand::getEntityId)
                                .collect(Collectors.toList())
                );
            }
        }
    }

    /**
     * Returns at once when no UUIDs are tracked; otherwise scans a cube around the block on a sync
     * task, removes armor stands whose UUID is tracked, then empties the set.
     */
    private void removeNearbyHolograms() {
        if (hologramIds == null || hologramIds.isEmpty()) return;

        Location location = this.location.toBukkitLocation();
        // Range is the hologram height one level below, at least level 1, plus one block; e.g.
        // level 3 with height 2.5 at level 2 gives 3.5.
        final double range = style.getHologramHeight(Math.max(1, level - 1)) + 1;

        Kingdoms.taskScheduler().sync().execute(() -> {
            for (Entity ent : location.getWorld().getNearbyEntities(location, range, range, range)) {
                if (ent.getType() != EntityType.ARMOR_STAND) continue;
                if (hologramIds.contains(ent.getUniqueId())) ent.remove();
            }
            hologramIds.clear();
        });
    }

    /**
     * Plays at the item's own position.
     */
    public void playSound(String sound) {
        playSound(location.toBukkitLocation(), sound);
    }

    /**
     * The sound name, such as "place" or "break", is a key in the level section that
     * getClosestLevelSection picks for the current level; nothing plays if the sounds option or
     * that level section is missing.
     */
    public void playSound(Location location, String sound) {
        ConfigAccessor section = style.getOption("sounds").getSection();
        if (section == null) return;

        int levelSection = KingdomsConfig.getClosestLevelSection(section, level);
        ConfigAccessor levelSec = section.gotoSection(String.valueOf(levelSection));
        if (levelSec != null) XSound.play(levelSec.getString(sound), player -> player.atLocation(location));
    }

    public void displayParticle(String particle) {
        displayParticle(location.toBukkitLocation(), particle);
    }

    /**
     * The given Location is shifted in place by 0.5 on x and z to centre on the block, so a reused
     * Location object is left moved; each missing section along sounds, level and particle name
     * returns quietly.
     */
    public void displayParticle(Location location, String particle) {
        Objects.requireNonNull(location, "Cannot display particle at null location");
        ConfigAccessor section = style.getOption("particles").getSection();
        if (section == null) return;

        int levelSection = KingdomsConfig.getClosestLevelSection(section, level);
        ConfigAccessor levelSec = section.gotoSection(String.valueOf(levelSection));
        if (levelSec == null) return;
        ConfigAccessor particleSec = levelSec.gotoSection(particle);
        if (particleSec == null) return;

        ParticleDisplay.fromConfig(particleSec.toBukkitConfigurationSection()).spawn(location.add(0.5, 0, 0.5));
    }

    /**
     * The item option must exist; when parsing yields the default item, the level section's values
     * are printed to the console, sections shown as blank, and null is returned.
     */
    public Pair<ItemStack, NBTTagCompound> getTags() {
        ConfigAccessor itemSection = Objects.requireNonNull(style.getOption("item").getSection(), "Calling getTags() before checking hasItem()");
        int levelSection = KingdomsConfig.getClosestLevelSection(itemSection, level);
        ConfigAccessor levelSec = itemSection.gotoSection(String.valueOf(levelSection)).noDefault();
        ItemStack item = XItemStack.deserialize(levelSec.toBukkitConfigurationSection(), Function.identity(), exception -> {
            // Unsupported materials get a substitute from GUIOptionParser instead of failing the
            // parse.
            if (exception instanceof XItemStack.UnAcceptableMaterialCondition) {
                XItemStack.UnAcceptableMaterialCondition cond = (XItemStack.UnAcceptableMaterialCondition) exception;
                if (cond.getReason() == XItemStack.UnAcceptableMaterialCondition.Reason.UNSUPPORTED) {
                    cond.setSolution(GUIOptionParser.unsupportedMaterial(cond.getMaterial()));
                }
            }
        });
        if (XItemStack.isDefaultItem(item)) {
            MessageHandler.sendConsolePluginMessage(new StringBuilder()
                    .append("&4Error while parsing kingdom item for: &e").append(style.name).append(" &4with properties&8:")
                    .toString());
            levelSec.toBukkitConfigurationSection().getValues(true).forEach((key, value) -> {
                MessageHandler.sendConsolePluginMessage(new StringBuilder()
                        .append("&6").append(key).append("&8: &e").append(value instanceof ConfigurationSection ? "" : value)
                        .toString());
            });
            return null;
        }

        // Tags the item with a "Kingdoms" compound holding the style name under the meta type key
        // and the level under "Level".
        NBTWrappers.NBTTagCompound tags = ItemNBT.getTag(item);
        NBTWrappers.NBTTagCompound kTags = new NBTWrappers.NBTTagCompound();
        kTags.setString(metaType, style.getName());
        kTags.setInt("Level", level);
        tags.setCompound("Kingdoms", kTags);
        return Pair.of(item, tags);
    }

    /**
     * Writes the tags into the stack, then compiles display name and lore with getEdits
     * placeholders; returns null when getTags does.
     */
    public ItemStack getItem(@Nullable Kingdom kingdom) {
        Pair<ItemStack, NBTTagCompound> tags = getTags();
        if (tags == null) return null; // Invalid item

        ItemStack item = ItemNBT.setTag(tags.getKey(), (NBTWrappers.NBTTagCompound) tags.getValue());
        // An item without metadata fails here with the item in the message.
        ItemMeta meta = Objects.requireNonNull(item.getItemMeta(), () -> "Item has no metadata: " + item);

        MessagePlaceholderProvider builder = getEdits(kingdom).withContext(kingdom);
        if (meta.hasDisplayName()) meta.setDisplayName(MessageCompiler.compile(meta.getDisplayName()).build(builder));
        if (meta.hasLore()) meta.setLore(MessageCompiler.link(meta.getLore(), builder));

        item.setItemMeta(meta);
        return item;
    }

    /**
     * max_level is computed once when the provider is built; the other values are suppliers
     * evaluated only when used; e.g. level 4 gives next_level "V", and a max of 0 or less is
     * returned as the plain number instead of a roman numeral.
     */
    public MessagePlaceholderProvider getEdits(Kingdom kingdom) {
        int max = getMaxLevel(kingdom);
        return new MessagePlaceholderProvider()
                .ensurePlaceholdersCapacity(40)
                .raw("level", level)
                .raw("max_level", max)
                .raw("max-level-roman", () -> {
                    if (max <= 0) return max;
                    return RomanNumber.toRoman(max);
                })
                .raw("upgrade_cost", () -> getUpgradeCost(kingdom))
                .raw("level_roman", () -> RomanNumber.toRoman(level))

                .raw("next_level", () -> RomanNumber.toRoman(level + 1))
                .raw("next_level_roman", () -> RomanNumber.toRoman(level + 1));
    }

    /**
     * Uses the kingdom owning the land at the item's position.
     */
    public final MessagePlaceholderProvider getEdits() {
        return getEdits(getLand().getKingdom());
    }

    /**
     * Reads "Level" and raises 0 or negative values to 1.
     */
    public void setDataFromNBT(NBTTagCompound compound) {
        level = Math.max(1, compound.get("Level", NBTType.INTEGER));
    }

    /**
     * Found through the chunk that contains the item.
     */
    @Override
    public Land getLand() {
        return location.toSimpleChunkLocation().getLand();
    }

    public @NonNull SimpleLocation getLocation() {
        return location;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Changes only the field; unlike upgrade it does not touch the block or holograms.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Sets the level, then updates block and skin right away; the sound, particles and hologram
     * refresh run on an async task.
     */
    public void upgrade(int level) {
        this.level = level;

        Block block = Objects.requireNonNull(getBlock(), () -> "Block of kingdom item '" + style.getName() + "' is null for level: " + this.level);
        // A level whose block material does not parse fails here naming the style and level.
        Material blockMaterial = Objects.requireNonNull(
                style.getBlockMaterial(this.level).parseMaterial(),
                () -> "Material of kingdom item '" + style.getName() + "' is null for level: " + this.level
        );
        // Skull blocks are left as they are.
        if (block.getType() != blockMaterial && !block.getType().name().contains("SKULL") && !blockMaterial.name().contains("SKULL")) {
            // The block type changes only when it differs and neither the old nor the new type is
            // a skull.
            block.setType(blockMaterial);
        }
        // The skin is applied even when the block type was left unchanged.
        style.setSkin(block, this.level);

        // The kingdom for the refreshed holograms is read when the task runs, not at the upgrade
        // call.
        Kingdoms.taskScheduler().async().execute(() -> {
            XSound.BLOCK_ANVIL_USE.record().soundPlayer().atLocation(block.getLocation()).play();
            ParticleDisplay.simple(block.getLocation(), Particle.SPELL_WITCH).withCount(100).offset(0.5).spawn();

            updateHolograms(getLand().getKingdom());
        });
    }

    /**
     * Evaluated by the style with the kingdom context and current level as "lvl".
     */
    public int getMaxLevel(@Nullable Kingdom kingdom) {
        return style.getMaxLevel(createPlaceholderContext(kingdom, this.level));
    }

    /**
     * Kingdom placeholders plus only "lvl", the context used for all formulas here.
     */
    private static PlaceholderContextProvider createPlaceholderContext(Kingdom kingdom, int level) {
        return new PlaceholderContextBuilder()
                .withContext(kingdom)
                .raw("lvl", level);
    }

    /**
     * Cast truncates, e.g. 149.9 becomes 149.
     */
    public int getUpgradeCost(@Nullable Kingdom kingdom) {
        return (int) style.getUpgradeCost(createPlaceholderContext(kingdom, this.level));
    }

    /**
     * Evaluates the style option at path for the given level.
     */
    public double eval(@NonNull String path, @Nullable Kingdom kingdom, int level) {
        return eval(style.getOption(path), kingdom, level);
    }

    /**
     * A missing expression or failed evaluation logs the option name and its config start mark,
     * then rethrows the same exception.
     */
    public double eval(@NonNull KeyedConfigAccessor accessor, @Nullable Kingdom kingdom, int level) {
        try {
            return MathUtils.eval(Objects.requireNonNull(accessor.getMathExpression()), createPlaceholderContext(kingdom, level));
        } catch (Exception ex) {
            KLogger.error("Cannot evaluate '" + accessor.getDynamicOption() + "' option for kingdom item style '" + style.getName() + "' (" + getClass().getSimpleName() + "):");
            KLogger.error(accessor.getNode().getStartMark());
            throw ex;
        }
    }

    /**
     * Uses the current level.
     */
    public KeyedConfigAccessor ofSection(String path) {
        return ofSection(path, level);
    }

    /**
     * Requires the option to exist.
     */
    public KeyedConfigAccessor ofSection(String path, int level) {
        return ofSection(path, level, true);
    }

    /**
     * With no level sub-sections the option itself is returned, or an exception is thrown when
     * required and unset; otherwise the closest level section is chosen and a missing one throws
     * when required or gives null.
     */
    public KeyedConfigAccessor ofSection(String path, int level, boolean requireOption) {
        KeyedConfigAccessor option = style.getOption(path);

        ConfigAccessor levels = option.getSection();
        if (levels == null) {
            if (requireOption && !option.isSet()) {
                // TODO: Give more context, like possible tips to what the error is.
                throw new IllegalStateException("Cannot find option '" + path + "' for kingdom item: " + style.getName());
            }
            return option;
        }

        int lvl = KingdomsConfig.getClosestLevelSection(levels, level);
        option = option.withProperty(String.valueOf(lvl)).applyProperties();
        if (option == null) {
            if (requireOption) {
                throw new IllegalStateException("Cannot find option level section " + lvl + " for option '" + path + "' for kingdom item: " + style.getName());
            }
            return null;
        }
        return option;
    }

    /**
     * @param hologramIds a UUID based list of holograms for this kingdom item.
     */
    public void setHolograms(@Nonnull Set<UUID> hologramIds) {
        // Stores the given set itself; removeNearbyHolograms later empties that same set.
        this.hologramIds = hologramIds;
    }

    /**
     * Returns the live map, not a copy.
     */
    public IntHashMap<List<ArmorStand>> getHolograms() {
        return hologramStands;
    }

    /**
     * Starts from every player in the item's world; with hidden holograms a player sees them only
     * with the see-others permission, admin mode, or the SHOW_HOLOGRAMS relation from their
     * kingdom to this one.
     */
    public void spawnHolograms(@Nonnull Kingdom kingdom) {
        KingdomsTimings.addTiming();
        Collection<? extends Player> toShow = location.getBukkitWorld().getPlayers();
        if (style.hideHolograms()) {
            toShow = toShow.stream()
                    .filter(player -> {
                        final KingdomPlayer kplayer = KingdomPlayer.getKingdomPlayer(player);
                        final Kingdom kingdom2 = kplayer.getKingdom();
                        if (
                                !KingdomsDefaultPluginPermission.SEE_OTHERS_HOLOGRAMS.hasPermission(player, false)
                                        && !kplayer.isAdmin()
                                        && !StandardRelationAttribute.SHOW_HOLOGRAMS.hasAttribute(kingdom2, kingdom)
                        ) {
                            return false;
                        }
                        return true;
                    })
                    .collect(Collectors.toList());
        }

        spawnHolograms(kingdom, toShow);
    }

    /**
     * Returns an empty list, leaving current holograms in place, when there are no players or
     * lines; otherwise clears old stands and stacks lines downward from the configured height,
     * e.g. height 2 with lines "A", "SPACE: 0.5", "B" puts A at +2 and B at +1.25.
     */
    public List<ArmorStand> spawnHolograms(@Nonnull Kingdom kingdom, Collection<? extends Player> players) {
        KingdomsTimings.addTiming();
        List<ArmorStand> entities = new ArrayList<>();
        if (players.isEmpty()) return entities;

        List<String> holograms = style.getHolograms(level);
        if (holograms == null || holograms.isEmpty()) return entities;

        removeNearbyHolograms();
        removeHolograms(players, true); // Remove old entities

        Location location = this.location.toBukkitLocation();
        location.add(0.5, style.getHologramHeight(level), 0.5);
        for (String line : holograms) {
            if (line.startsWith("SPACE:")) {
                String space = StringUtils.deleteWhitespace(line.substring("SPACE:".length()));
                double spacing;
                try {
                    spacing = Double.parseDouble(space);
                } catch (NumberFormatException ex) {
                    KLogger.error("Expected a decimal value for hologram 'SPACE:' but got '" + space + "' for kingdom item '" + style.getName() + '\'');
                    spacing = 1.0d;
                }
                // A zero spacing is ignored and a negative one moves the next line up; unparsable
                // text falls back to 1.0.
                if (spacing != 0) location.add(0, -spacing, 0);
                continue;
            }

            entities.add(HologramFactory.spawn(location, players, MessageCompiler.compile(line).buildPlain(getEdits(kingdom).withContext(kingdom))));
            location.add(0, -0.25, 0);
        }
        // Every player in the batch maps to the same entity list.
        players.forEach(player -> {
            hologramStands.put(player.getEntityId(), entities);
        });
        return entities;
    }

    /**
     * Clears all holograms for everyone, then respawns them for the players allowed to see them.
     */
    public void updateHolograms(@NonNull Kingdom kingdom) {
        removeHolograms();
        spawnHolograms(kingdom);
    }
}

package org.renvaro.constants.land;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.bukkit.Chunk;
import org.bukkit.block.Block;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.ApiStatus;
import org.renvaro.constants.base.KeyedKingdomsObject;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.server.location.BlockVector3;
import org.renvaro.utils.kingdoms.NationZone;

/**
 * What the plugin knows of a chunk: the kingdom that claimed it, who claimed it and since when.
 * <p>
 * The lands are kept by the lands' data manager of {@link KingdomsDataCenter}.
 */
public class Land extends KeyedKingdomsObject<SimpleChunkLocation> {

    /**
     * The land's key; it never changes.
     */
    private final @NonNull SimpleChunkLocation location;
    private @Nullable UUID kingdomId;
    private @Nullable UUID claimedBy;
    private long since;
    /**
     * Concurrent maps, so they may be read while another thread changes them; they hold no null
     * keys or values.
     */
    private final @NonNull Map<BlockVector3, Structure> structures = new ConcurrentHashMap<>();
    private final @NonNull Map<BlockVector3, Turret> turrets = new ConcurrentHashMap<>();
    private final @NonNull Map<BlockVector3, ProtectionSign> protectedBlocks = new ConcurrentHashMap<>();
    private final @NonNull Map<BlockVector3, KingdomBlock> kingdomBlocks = new ConcurrentHashMap<>();
    /**
     * Transient, so invasions are left out of Java serialization; they are keyed by the invading
     * player's id.
     */
    private final transient @NonNull Map<UUID, Invasion> invasions = new ConcurrentHashMap<>();

    /**
     * A land that isn't loaded until {@link #load(Land)} is called with it (placeholder lands of
     * buildings are never loaded).
     *
     * @param kingdomId the kingdom that claimed it, if any.
     * @param claimedBy the player who claimed it, if any.
     * @param since     when it was claimed.
     */
    public Land(@NonNull SimpleChunkLocation location, @Nullable UUID kingdomId, @Nullable UUID claimedBy, long since) {
        // A land without a chunk cannot be kept, so null fails at once.
        this.location = Objects.requireNonNull(location, "Land location cannot be null");
        this.kingdomId = kingdomId;
        this.claimedBy = claimedBy;
        this.since = since;
    }

    /**
     * A new land claimed by the kingdom, kept by the lands' data manager.
     */
    public Land(@NonNull Kingdom kingdom, @NonNull SimpleChunkLocation location) {
        // Claimed now, in milliseconds, with no claiming player recorded.
        this(location, kingdom.getId(), null, System.currentTimeMillis());
        // The land is handed to the data manager before this constructor returns, replacing any
        // land of the same chunk.
        load(this);
    }

    /**
     * Adds the land to the lands' data manager, replacing any land kept for the same chunk.
     */
    @ApiStatus.Internal
    public static void load(@NonNull Land land) {
        KingdomsDataCenter.get().getLandManager().cache(land, false);
    }

    /**
     * The land of the chunk, if it has one. The lands are all loaded at the start, so an unclaimed chunk costs no
     * lookup in the store.
     */
    public static @Nullable Land getLand(@NonNull SimpleChunkLocation location) {
        return KingdomsDataCenter.get().getLandManager().peek(location);
    }

    public static @Nullable Land getLand(@NonNull Chunk chunk) {
        // The chunk is looked up by world name and chunk coordinates.
        return getLand(new SimpleChunkLocation(chunk.getWorld().getName(), chunk.getX(), chunk.getZ()));
    }

    /**
     * The nation zone the chunk is in, if any.
     */
    public static @Nullable NationZone getNationZone(@NonNull SimpleChunkLocation location) {
        return NationZone.of(location);
    }

    public static @Nullable Land getLand(@NonNull SimpleLocation location) {
        return getLand(location.toSimpleChunkLocation());
    }

    public static @Nullable Land getLand(org.bukkit.@NonNull Location location) {
        return getLand(SimpleChunkLocation.of(location));
    }

    public static @Nullable Land getLand(@NonNull Block block) {
        return getLand(SimpleChunkLocation.of(block));
    }

    public @NonNull SimpleChunkLocation getLocation() {
        return location;
    }

    @Override
    public SimpleChunkLocation getKey() {
        return location;
    }

    /**
     * The kingdom that claimed it, if any.
     */
    public @Nullable Kingdom getKingdom() {
        return kingdomId == null ? null : Kingdom.getKingdom(kingdomId);
    }

    /**
     * The placeholders of the land: its chunk's {@code x}, {@code z} and {@code world}, and its kingdom, if it has
     * one, as the other target, so that a player can still be put as the main one.
     */
    public @NonNull MessagePlaceholderProvider getMessageContext() {
        MessagePlaceholderProvider provider = new MessagePlaceholderProvider()
                .raws("x", location.getX(), "z", location.getZ(), "world", location.getWorld());
        Kingdom kingdom = getKingdom();
        // The kingdom goes in as the other target, leaving the main one free for a player.
        if (kingdom != null) provider.other(kingdom);
        return provider;
    }

    public @Nullable UUID getKingdomId() {
        return kingdomId;
    }

    public void setKingdom(@Nullable UUID kingdomId) {
        this.kingdomId = kingdomId;
    }

    public @Nullable UUID getClaimedBy() {
        return claimedBy;
    }

    public void setClaimedBy(@Nullable UUID claimedBy) {
        this.claimedBy = claimedBy;
    }

    public long getSince() {
        return since;
    }

    public void setSince(long since) {
        this.since = since;
    }

    public boolean isClaimed() {
        // Claimed means a kingdom id is set; claimedBy may be null even then.
        return kingdomId != null;
    }

    /**
     * Drops the claim without any event and without touching the kingdom's own set of lands, which
     * the caller updates (a kingdom that disbands iterates that set while calling this). A land left
     * with no building is removed from the lands' data manager.
     */
    public void silentUnclaim() {
        silentUnclaim(true);
    }

    /**
     * @param endInvasions whether the invasions of the land end (as {@link Invasion.Result#UNCLAIMED}).
     */
    public void silentUnclaim(boolean endInvasions) {
        // Invasions end before the kingdom id is cleared, so they end while the land still has its
        // kingdom.
        if (endInvasions) endInvasions(Invasion.Result.UNCLAIMED);
        this.kingdomId = null;
        this.claimedBy = null;
        this.since = 0L;
        // A land with nothing on it is no longer kept.
        if (structures.isEmpty() && turrets.isEmpty() && protectedBlocks.isEmpty())
            KingdomsDataCenter.get().getLandManager().delete(this);
    }

    /** The structures of the land by their origin. */
    public @NonNull Map<BlockVector3, Structure> getStructures() {
        // The live map, not a copy: writes change the land.
        return structures;
    }

    @ApiStatus.Internal
    public @NonNull Map<BlockVector3, Structure> unsafeGetStructures() {
        return structures;
    }

    /** The first structure of the land that the filter takes, if any. */
    public @Nullable Structure getStructure(@NonNull Predicate<Structure> filter) {
        // Iteration order of the map is not fixed, so when several structures match, which one is
        // returned is not fixed either.
        for (Structure structure : structures.values())
            if (filter.test(structure)) return structure;
        return null;
    }

    /** The first structure of the land of the given type, if any. */
    public <T extends Structure> @Nullable T getStructure(@NonNull Class<T> type) {
        Structure structure = getStructure(type::isInstance);
        return structure == null ? null : type.cast(structure);
    }

    /** Whether the land has the nexus of its kingdom. */
    public boolean isNexusLand() {
        // A nexus land is one with any structure whose style type is a nexus.
        return getStructure(structure -> structure.getStyle().getType().isNexus()) != null;
    }

    /** The turrets of the land by their origin. */
    public @NonNull Map<BlockVector3, Turret> getTurrets() {
        return turrets;
    }

    @ApiStatus.Internal
    public @NonNull Map<BlockVector3, Turret> unsafeGetTurrets() {
        return turrets;
    }

    /** The blocks protected by protection signs, by their position. */
    public @NonNull Map<BlockVector3, ProtectionSign> getProtectedBlocks() {
        return protectedBlocks;
    }

    @ApiStatus.Internal
    public @NonNull Map<BlockVector3, ProtectionSign> unsafeGetProtectedBlocks() {
        return protectedBlocks;
    }

    /** The blocks of the kingdom's buildings on the land, by their position. */
    public @NonNull Map<BlockVector3, KingdomBlock> getKingdomBlocks() {
        return kingdomBlocks;
    }

    @ApiStatus.Internal
    public @NonNull Map<BlockVector3, KingdomBlock> unsafeGetKingdomBlocks() {
        return kingdomBlocks;
    }

    public @Nullable KingdomBlock getKingdomBlock(@NonNull BlockVector3 position) {
        return kingdomBlocks.get(position);
    }

    /** The kingdom block at the position if it is of the type (a turret, a structure...), else null. */
    public <T extends KingdomBlock> @Nullable T getKingdomBlock(@NonNull BlockVector3 position, @NonNull Class<T> type) {
        KingdomBlock block = kingdomBlocks.get(position);
        // isInstance is false for null, so a position with no block gives null.
        return type.isInstance(block) ? type.cast(block) : null;
    }

    public boolean isKingdomBlock(@NonNull BlockVector3 position) {
        return kingdomBlocks.containsKey(position);
    }

    /** The invasions of the land, by the invading player's id. */
    public @NonNull Map<UUID, Invasion> getInvasions() {
        return invasions;
    }

    public boolean isBeingInvaded() {
        return !invasions.isEmpty();
    }

    /** Ends every invasion of the land with the result. */
    public void endInvasions(Invasion.@NonNull Result result) {
        // Loops over a copy, so end() may change the map during the loop; the map is cleared
        // afterwards all the same.
        for (Invasion invasion : new ArrayList<>(invasions.values())) invasion.end(result);
        invasions.clear();
    }

    /**
     * Whether this object is no longer the land the lands' data manager keeps for its chunk.
     */
    @Override
    public boolean hasObjectExpired() {
        // Compared by identity: a land equal to this but kept as another object still makes this
        // one expired, as does no land for the chunk.
        return KingdomsDataCenter.get().getLandManager().peek(location) != this;
    }

    @Override
    public String toString() {
        // Only the chunk and kingdom id show; the buildings are left out.
        return "Land[" + location + ", kingdom: " + kingdomId + ']';
    }
}

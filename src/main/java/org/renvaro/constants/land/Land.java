package org.renvaro.constants.land;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.ApiStatus;
import org.renvaro.constants.base.KeyedKingdomsObject;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;

/**
 * What the plugin knows of a chunk: the kingdom that claimed it, who claimed it and since when.
 * <p>
 * The loaded lands are kept in this class, by chunk, until the lands' data manager holds them.
 */
public class Land extends KeyedKingdomsObject<SimpleChunkLocation> {
    private static final Map<SimpleChunkLocation, Land> LOADED = new ConcurrentHashMap<>();

    private final @NonNull SimpleChunkLocation location;
    private @Nullable UUID kingdomId;
    private @Nullable UUID claimedBy;
    private long since;

    /**
     * A land that isn't loaded until {@link #load(Land)} is called with it (placeholder lands of
     * buildings are never loaded).
     *
     * @param kingdomId the kingdom that claimed it, if any.
     * @param claimedBy the player who claimed it, if any.
     * @param since     when it was claimed.
     */
    public Land(@NonNull SimpleChunkLocation location, @Nullable UUID kingdomId, @Nullable UUID claimedBy, long since) {
        this.location = Objects.requireNonNull(location, "Land location cannot be null");
        this.kingdomId = kingdomId;
        this.claimedBy = claimedBy;
        this.since = since;
    }

    /**
     * Adds the land to the loaded lands, replacing any land loaded for the same chunk.
     */
    @ApiStatus.Internal
    public static void load(@NonNull Land land) {
        LOADED.put(land.location, land);
    }

    public static @Nullable Land getLand(@NonNull SimpleChunkLocation location) {
        return LOADED.get(location);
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
        return kingdomId != null;
    }

    /**
     * Drops the claim without any event and without touching the kingdom's own set of lands, which
     * the caller updates (a kingdom that disbands iterates that set while calling this).
     */
    public void silentUnclaim() {
        this.kingdomId = null;
        this.claimedBy = null;
        this.since = 0L;
    }

    /**
     * Whether this object is no longer the loaded land of its chunk.
     */
    @Override
    public boolean hasObjectExpired() {
        return LOADED.get(location) != this;
    }

    @Override
    public String toString() {
        return "Land[" + location + ", kingdom: " + kingdomId + ']';
    }
}

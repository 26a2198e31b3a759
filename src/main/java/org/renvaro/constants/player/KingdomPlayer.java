package org.renvaro.constants.player;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.ApiStatus;
import org.renvaro.constants.base.KeyedKingdomsObject;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.data.Pair;
import org.renvaro.locale.SupportedLanguage;

/**
 * What the plugin knows of a player: their kingdom and ranks, their claims, invitations and settings.
 * <p>
 * The loaded players are kept in this class, by id, until the players' data manager holds them.
 */
public class KingdomPlayer extends KeyedKingdomsObject<UUID> {
    private static final Map<UUID, KingdomPlayer> LOADED = new ConcurrentHashMap<>();

    private final @NonNull UUID id;
    private @Nullable UUID kingdomId;
    private @Nullable String rankNode, nationRankNode;
    private long joinedAt;
    private final @NonNull Set<SimpleChunkLocation> claims = new HashSet<>();
    private final @NonNull Map<UUID, KingdomInvite> invites = new HashMap<>();
    private boolean admin, pvp, spy, flying, sneakMode, autoMap;
    private @Nullable Pair<Integer, Integer> mapSize;
    private @NonNull SupportedLanguage language = SupportedLanguage.EN;

    public KingdomPlayer(@NonNull UUID id) {
        this.id = Objects.requireNonNull(id, "Player ID cannot be null");
    }

    /**
     * The loaded player with this id; a new one is created and loaded if there's none.
     */
    public static @NonNull KingdomPlayer getKingdomPlayer(@NonNull UUID id) {
        Objects.requireNonNull(id, "Cannot get a player with a null ID");
        return LOADED.computeIfAbsent(id, KingdomPlayer::new);
    }

    public static @NonNull KingdomPlayer getKingdomPlayer(@NonNull OfflinePlayer player) {
        return getKingdomPlayer(player.getUniqueId());
    }

    public static @NonNull KingdomPlayer getKingdomPlayer(@NonNull Player player) {
        return getKingdomPlayer(player.getUniqueId());
    }

    public @NonNull UUID getId() {
        return id;
    }

    @Override
    public UUID getKey() {
        return id;
    }

    public @NonNull OfflinePlayer getOfflinePlayer() {
        return Bukkit.getOfflinePlayer(id);
    }

    /**
     * The player, if online.
     */
    public @Nullable Player getPlayer() {
        return Bukkit.getPlayer(id);
    }

    public @Nullable String getName() {
        return getOfflinePlayer().getName();
    }

    public @Nullable UUID getKingdomId() {
        return kingdomId;
    }

    public boolean hasKingdom() {
        return kingdomId != null;
    }

    /**
     * When the player joined their kingdom.
     */
    public long getJoinedAt() {
        return joinedAt;
    }

    /**
     * Clears the player's kingdom, ranks, claims and join time without any event. The kingdom's own
     * member set is left to the caller (a kingdom that disbands iterates it while calling this).
     */
    public void silentlyLeaveKingdom() {
        this.kingdomId = null;
        this.rankNode = null;
        this.nationRankNode = null;
        this.joinedAt = 0L;
        this.claims.clear();
    }

    public @Nullable String getRankNode() {
        return rankNode;
    }

    public @Nullable String getNationRankNode() {
        return nationRankNode;
    }

    /**
     * Sets the rank node without any check or event.
     */
    @ApiStatus.Internal
    public void unsafeSetRank(@Nullable String rankNode) {
        this.rankNode = rankNode;
    }

    /**
     * Sets the nation rank node without any check or event.
     */
    @ApiStatus.Internal
    public void unsafeSetNationalRank(@Nullable String nationRankNode) {
        this.nationRankNode = nationRankNode;
    }

    /**
     * The chunks this player claimed for their kingdom (the live set).
     */
    public @NonNull Set<SimpleChunkLocation> getClaims() {
        return claims;
    }

    /**
     * The player's invitations, by the inviting kingdom's id (the live map).
     */
    public @NonNull Map<UUID, KingdomInvite> getInvites() {
        return invites;
    }

    public @NonNull SupportedLanguage getLanguage() {
        return language;
    }

    public void setLanguage(@NonNull SupportedLanguage language) {
        this.language = language;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isPvp() {
        return pvp;
    }

    public void setPvp(boolean pvp) {
        this.pvp = pvp;
    }

    public boolean isSpy() {
        return spy;
    }

    public void setSpy(boolean spy) {
        this.spy = spy;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public boolean isInSneakMode() {
        return sneakMode;
    }

    public void setSneakMode(boolean sneakMode) {
        this.sneakMode = sneakMode;
    }

    public boolean isAutoMap() {
        return autoMap;
    }

    public void setAutoMap(boolean autoMap) {
        this.autoMap = autoMap;
    }

    /**
     * The player's own map size (width, height), or null for the default size.
     */
    public @Nullable Pair<Integer, Integer> getMapSize() {
        return mapSize;
    }

    public void setMapSize(@Nullable Pair<Integer, Integer> mapSize) {
        this.mapSize = mapSize;
    }

    /**
     * Whether this object is no longer the loaded player of its id.
     */
    @Override
    public boolean hasObjectExpired() {
        return LOADED.get(id) != this;
    }

    @Override
    public String toString() {
        return "KingdomPlayer[" + id + ", kingdom: " + kingdomId + ']';
    }

    /**
     * The player's rank in the given group: their kingdom's rank if it is their kingdom, else their rank in their
     * kingdom's nation.
     */
    public @Nullable Rank getRank(@NonNull Group group) {
        String node = group.getId().equals(kingdomId) ? rankNode : nationRankNode;
        return node == null ? null : group.getRanks().get(node);
    }
}

package org.renvaro.constants.player;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.ApiStatus;
import org.renvaro.constants.base.KeyedKingdomsObject;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.data.Pair;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.data.managers.base.KeyedDataManager;
import org.renvaro.events.general.GroupResourcePointConvertEvent;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.PlayerRankChangeEvent;
import org.renvaro.events.members.KingdomJoinEvent;
import org.renvaro.events.members.KingdomLeaveEvent;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.events.members.PlayerChatChannelChangeEvent;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.managers.land.KingdomsMap;
import org.renvaro.managers.resourcepoints.ConvertedResourcePoints;

/**
 * What the plugin knows of a player: their kingdom and ranks, their claims, invitations and settings.
 * <p>
 * The players are kept by the players' data manager of {@link KingdomsDataCenter}.
 */
public class KingdomPlayer extends KeyedKingdomsObject<UUID> implements Comparable<KingdomPlayer> {
    private final @NonNull UUID id;
    private @Nullable UUID kingdomId;
    /**
     * rankNode belongs to the player's kingdom, nationRankNode to that kingdom's nation. Both are
     * node names, looked up in a group's ranks when read.
     */
    private @Nullable String rankNode, nationRankNode;
    private long joinedAt;
    private final @NonNull Set<SimpleChunkLocation> claims = new HashSet<>();
    private final @NonNull Map<UUID, KingdomInvite> invites = new HashMap<>();
    /**
     * These start false; the constructor turns pvp on.
     */
    private boolean admin, pvp, spy, flying, sneakMode, autoMap;
    private @Nullable Pair<Integer, Integer> mapSize;
    private @NonNull SupportedLanguage language = SupportedLanguage.EN;
    private @NonNull KingdomsChatChannel chatChannel = KingdomsChatChannel.GLOBAL;
    private double power;
    private double totalDonations, lastDonationAmount;
    private long lastDonationTime;
    /**
     * transient, so Java serialization leaves it out. Leaving a kingdom doesn't clear it.
     */
    private transient @Nullable Invasion invasion;

    /**
     * Doesn't register the object with the data manager; getKingdomPlayer does. hasObjectExpired
     * is true for one that was never registered.
     */
    public KingdomPlayer(@NonNull UUID id) {
        this.id = Objects.requireNonNull(id, "Player ID cannot be null");
        this.pvp = true;
    }

    /**
     * The loaded player with this id; a new one is created and loaded if there's none.
     */
    public static @NonNull KingdomPlayer getKingdomPlayer(@NonNull UUID id) {
        Objects.requireNonNull(id, "Cannot get a player with a null ID");
        KeyedDataManager<UUID, KingdomPlayer> manager = KingdomsDataCenter.get().getKingdomPlayerManager();
        KingdomPlayer player = manager.getOrLoadData(id);
        if (player != null) return player;
        // Another caller may have cached a player between the load and this lock. Peeking again
        // under it gives both callers the same object, not two.
        synchronized (manager) {
            player = manager.peek(id);
            if (player == null) {
                player = new KingdomPlayer(id);
                manager.cache(player, false);
            }
            return player;
        }
    }

    /**
     * Not marked non-null, but a null player throws here all the same.
     */
    public static @NonNull KingdomPlayer getKingdomPlayer(OfflinePlayer player) {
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
        // Bukkit returns an object even for an unknown id, but its name may then be null.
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
        // Invites, the chat channel and any invasion are left as they are, so a player can stay on
        // the KINGDOM channel with no kingdom.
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
        // The node isn't checked against any group; an unknown node makes getRank return null.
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
        // Compares identity, so this is true once the manager unloads or replaces this object.
        return KingdomsDataCenter.get().getKingdomPlayerManager().peek(id) != this;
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
        // Every group other than the player's kingdom uses the nation node, an unrelated kingdom
        // included.
        String node = group.getId().equals(kingdomId) ? rankNode : nationRankNode;
        return node == null ? null : group.getRanks().get(node);
    }

    /**
     * The player's kingdom; null if they have none, or if it no longer exists.
     */
    public @Nullable Kingdom getKingdom() {
        // A kingdom that no longer exists gives null here while hasKingdom stays true, as
        // kingdomId is kept.
        return kingdomId == null ? null : Kingdom.getKingdom(kingdomId);
    }

    /**
     * Joins the kingdom with its lowest rank after a {@link KingdomJoinEvent} that wasn't cancelled.
     *
     * @throws IllegalStateException if the player is already in a kingdom.
     */
    public @NonNull KingdomJoinEvent joinKingdom(@NonNull Kingdom kingdom) {
        Objects.requireNonNull(kingdom, "Cannot join a null kingdom");
        // Checks the id, not getKingdom, so a stale id to a removed kingdom still blocks joining.
        if (kingdomId != null) throw new IllegalStateException(this + " is already in a kingdom");

        KingdomJoinEvent event = new KingdomJoinEvent(this, kingdom);
        Bukkit.getPluginManager().callEvent(event);
        // If cancelled, nothing has changed yet. Listeners always see the player as they were
        // before the join.
        if (event.isCancelled()) return event;

        this.kingdomId = kingdom.getId();
        this.joinedAt = System.currentTimeMillis();
        this.rankNode = kingdom.getRanks().getLowestRank().getNode();
        Nation nation = kingdom.getNation();
        this.nationRankNode = nation == null ? null : nation.getRanks().getLowestRank().getNode();
        // Every pending invitation is dropped, not only this kingdom's.
        this.invites.clear();
        kingdom.unsafeGetMembers().add(id);
        return event;
    }

    /**
     * Leaves the kingdom after a {@link KingdomLeaveEvent} that wasn't cancelled. The lands the player claimed stay
     * the kingdom's.
     *
     * @throws IllegalStateException if the player is in no kingdom.
     */
    public @NonNull KingdomLeaveEvent leaveKingdom(@NonNull LeaveReason reason) {
        Kingdom kingdom = getKingdom();
        // An id whose kingdom no longer exists throws here too; silentlyLeaveKingdom is what
        // clears it.
        if (kingdom == null) throw new IllegalStateException(this + " is in no kingdom");

        KingdomLeaveEvent event = new KingdomLeaveEvent(this, kingdom, reason);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        // Removed from the member set before the player's fields are cleared. Only the player's
        // claim set is emptied, not the lands.
        kingdom.unsafeGetMembers().remove(id);
        silentlyLeaveKingdom();
        return event;
    }

    /**
     * The player's rank in their kingdom.
     */
    public @Nullable Rank getRank() {
        Kingdom kingdom = getKingdom();
        return kingdom == null || rankNode == null ? null : kingdom.getRanks().get(rankNode);
    }

    /**
     * The player's rank in their kingdom's nation.
     */
    public @Nullable Rank getNationRank() {
        Kingdom kingdom = getKingdom();
        Nation nation = kingdom == null ? null : kingdom.getNation();
        return nation == null || nationRankNode == null ? null : nation.getRanks().get(nationRankNode);
    }

    /**
     * Changes the player's rank in the context's group (their kingdom or its nation). Unless the checks are ignored,
     * the player who asks (if any, and not an admin) must be of a higher rank than both the player's rank and the new
     * rank, or the event comes back cancelled without being fired. The context's event modifier sees the event
     * first; an event it cancels isn't fired, and the rank is changed without it (for changes that fire an event of
     * their own, such as a new king). Otherwise the rank changes if no listener cancelled the event.
     */
    public @NonNull PlayerRankChangeEvent changeRank(@NonNull PlayerRankChangeContext context) {
        Group group = context.getGroup();
        Rank oldRank = getRank(group);
        // Resolved against the group before the checks, so they compare the rank that will
        // actually be set.
        Rank newRank = context.getNewRank().identify(group, this);
        KingdomPlayer by = context.getByPlayer();
        PlayerRankChangeEvent event = new PlayerRankChangeEvent(newRank, oldRank, group, this, by);

        // Skipped when checks are ignored, nobody asked, or the asker is an admin. The asker's
        // rank is read in this same group.
        if (!context.isIgnoreChecks() && by != null && !by.isAdmin()) {
            Rank byRank = by.getRank(group);
            // Without an old rank, only the new rank is compared.
            boolean allowed = byRank != null && byRank.isHigherThan(newRank) && (oldRank == null || byRank.isHigherThan(oldRank));
            if (!allowed) {
                event.setCancelled(true);
                return event;
            }
        }

        if (context.getEventModifier() != null) context.getEventModifier().accept(event);
        if (!event.isCancelled()) {
            Bukkit.getPluginManager().callEvent(event);
            // A listener's cancel stops the change. A modifier's cancel only skips the firing
            // above and falls through to the change.
            if (event.isCancelled()) return event;
        }

        // Same rule as getRank(Group): any group other than the player's kingdom writes the nation
        // node.
        if (group.getId().equals(kingdomId)) this.rankNode = newRank.getNode();
        else this.nationRankNode = newRank.getNode();
        return event;
    }

    /**
     * Whether the player's rank in their kingdom has the permission; admins have every permission.
     */
    public boolean hasPermission(@NonNull StandardKingdomPermission permission) {
        // Only the kingdom rank counts here; nation permissions go through hasNationPermission.
        if (admin) return true;
        Rank rank = getRank();
        return rank != null && rank.hasPermission(permission);
    }

    /**
     * Whether the player's rank in their kingdom's nation has the permission; admins have every permission.
     */
    public boolean hasNationPermission(@NonNull StandardKingdomPermission permission) {
        if (admin) return true;
        Rank rank = getNationRank();
        return rank != null && rank.hasPermission(permission);
    }

    /**
     * Records lands the player claimed for their kingdom, or that were unclaimed.
     *
     * @param claimed     whether they were claimed (else unclaimed).
     * @param sendMessage whether the player is told (the claim commands tell them; nothing else does yet).
     */
    public void processClaims(@NonNull Set<SimpleChunkLocation> lands, boolean claimed, boolean sendMessage) {
        // As a set, adding a land already held or removing one not held changes nothing.
        if (claimed) claims.addAll(lands);
        else claims.removeAll(lands);
    }

    /** The player's power, which their kingdom's power adds up. */
    public double getPower() {
        return power;
    }

    public void setPower(double power) {
        this.power = power;
    }

    /** The invasion the player is running, if any. */
    public @Nullable Invasion getInvasion() {
        return invasion;
    }

    public void setInvasion(@Nullable Invasion invasion) {
        this.invasion = invasion;
    }

    public boolean isInvading() {
        return invasion != null;
    }

    public @NonNull KingdomsChatChannel getChatChannel() {
        return chatChannel;
    }

    /**
     * Changes the channel the player's chat messages go to after a {@link PlayerChatChannelChangeEvent} that wasn't
     * cancelled.
     */
    public @NonNull PlayerChatChannelChangeEvent setChatChannel(@NonNull KingdomsChatChannel chatChannel) {
        Objects.requireNonNull(chatChannel, "Chat channel cannot be null");
        PlayerChatChannelChangeEvent event = new PlayerChatChannelChangeEvent(this, chatChannel);
        Bukkit.getPluginManager().callEvent(event);
        // The argument is what's stored, not anything read back from the event.
        if (!event.isCancelled()) this.chatChannel = chatChannel;
        return event;
    }

    /**
     * Sets the channel as it was saved, without any event.
     */
    public void unsafeSetChatChannel(@NonNull KingdomsChatChannel chatChannel) {
        // Isn't checked against the player's groups, so KINGDOM can be set for a player with none.
        this.chatChannel = Objects.requireNonNull(chatChannel, "Chat channel cannot be null");
    }

    /**
     * Donates the items, as the resource points they're worth, to the group: fires a
     * {@link GroupResourcePointConvertEvent} (listeners may change the amount and the items given back) and, unless
     * it's cancelled, counts the amount as the player's donation. The caller adds the event's amount to the group and
     * gives back its leftovers.
     */
    public @NonNull GroupResourcePointConvertEvent donate(@NonNull Group group, @NonNull ConvertedResourcePoints resourcePoints) {
        // The amount starts as the items' total worth; listeners may change it.
        GroupResourcePointConvertEvent event = new GroupResourcePointConvertEvent(group, resourcePoints.getTotalWorth(), this,
                resourcePoints.getOriginalItems(), resourcePoints.getConvertedItems(), resourcePoints.getLeftOvers());
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        // Read after the listeners: a worth of 100 changed to 80 adds 80 to the total and makes 80
        // the last amount.
        double amount = event.getAmount();
        totalDonations += amount;
        lastDonationAmount = amount;
        lastDonationTime = System.currentTimeMillis();
        return event;
    }

    /** The resource points the player ever gave to groups. */
    public double getTotalDonations() {
        return totalDonations;
    }

    public double getLastDonationAmount() {
        return lastDonationAmount;
    }

    public long getLastDonationTime() {
        return lastDonationTime;
    }

    /**
     * Sets the donations as they were saved.
     */
    public void setDonations(double total, double lastAmount, long lastTime) {
        // Overwrites all three as given; nothing is added.
        this.totalDonations = total;
        this.lastDonationAmount = lastAmount;
        this.lastDonationTime = lastTime;
    }

    /**
     * Sets the kingdom and the time the player joined it as they were saved, without any event.
     */
    public void unsafeSetKingdom(@Nullable UUID kingdomId, long joinedAt) {
        // Ranks, claims and the kingdom's member set are left untouched.
        this.kingdomId = kingdomId;
        this.joinedAt = joinedAt;
    }

    /**
     * A map of the land around this player, made for them; the player must be online.
     */
    public KingdomsMap buildMap() {
        // Throws a NullPointerException with this message when the player is offline.
        return new KingdomsMap().forPlayer(Objects.requireNonNull(getPlayer(), "Cannot build map for offline player"));
    }

    /**
     * Members in the order of their ranks, the king first; those of the same rank (or with none, last) in the order
     * they joined.
     */
    @Override
    public int compareTo(@NonNull KingdomPlayer other) {
        // Each player's own kingdom rank is used, even when the two are in different kingdoms.
        Rank rank = getRank(), otherRank = other.getRank();
        // Lower priority sorts first. No rank counts as Integer.MAX_VALUE, so those sort last;
        // Integer.compare avoids the overflow a subtraction would hit.
        int byRank = Integer.compare(rank == null ? Integer.MAX_VALUE : rank.getPriority(), otherRank == null ? Integer.MAX_VALUE : otherRank.getPriority());
        // Ties go to the earlier join time. Two players with equal priority and join time compare
        // as 0, so a sorted set keeps only one.
        return byRank != 0 ? byRank : Long.compare(getJoinedAt(), other.getJoinedAt());
    }
}

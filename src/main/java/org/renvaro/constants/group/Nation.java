package org.renvaro.constants.group;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.economy.Balance;
import org.renvaro.constants.group.flag.GroupBanner;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest;
import org.renvaro.constants.group.model.relationships.RelationAttribute;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.namespace.NamespacedFlags;
import org.renvaro.constants.namespace.NamespacedMap;
import org.renvaro.constants.namespaces.DefaultTaxes;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.RankMap;
import org.renvaro.constants.stats.DefaultStats;
import org.renvaro.constants.stats.Statistics;
import org.renvaro.data.Pair;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.data.handlers.DataHandlerNation;
import org.renvaro.data.handlers.abstraction.DataHandler;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.events.general.GroupRenameEvent;
import org.renvaro.events.general.LocationChangeEvent;
import org.renvaro.events.general.nation.NationCreateEvent;
import org.renvaro.events.general.nation.NationDisbandEvent;
import org.renvaro.events.general.nation.NationSetSpawnEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.events.lands.NexusMoveEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.ApiStatus;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.server.location.Location;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.Validate;
import org.renvaro.utils.compilers.expressions.MathExpression;
import org.renvaro.utils.internal.uuid.FastUUID;

@ApiStatus.NonExtendable
public class Nation extends Group implements NationOperator {
    /**
     * Creates a new nation around a capital. The capital becomes both the owner and the first
     * member, and its king, if it has one, gets the highest national rank.
     */
    public Nation(@NonNull Kingdom capital, @NonNull String name) {
        // The ID is derived from the name and regenerated while the nation manager already reports
        // a nation with that ID.
        super(
                FastUUID.uniqueRandomUUID(name, (uuid) -> KingdomsDataCenter.get().getNationManager().exists(uuid)),
                capital.id, // Owner; capital kingdom
                name
        );

        // The kingdom is linked to the nation before the nation is cached and the create event is
        // called, so listeners see a consistent capital.
        capital.setNation(this.id);
        KingdomPlayer owner = capital.getKing();
        // A capital without a king is allowed; no national rank is assigned in that case.
        if (owner != null)
            owner.unsafeSetNationalRank(this.getRanks().getHighestRank().getNode());
        this.members.add(capital.id);
        DefaultStats.Kingdom.setNationSince(capital);

        // The nation is registered with the manager before the create event fires.
        KingdomsDataCenter.get().getNationManager().cache(this, true);
        NationCreateEvent event = new NationCreateEvent(this);
        Bukkit.getPluginManager().callEvent(event);
    }

    /**
     * Creates a nation from existing data.
     */
    public Nation(
            UUID id, // Nation unique identifier
            Map<UUID, KingdomRelationshipRequest> relationshipRequests, // Relationship requests to other nations
            RankMap ranks, // National ranks
            Map<UUID, KingdomRelation> relations, // Relation with other nations
            Set<UUID> members, // Kingdom members IDs
            UUID ownerKingdomId, // Capital kingdom ID
            String name, // Nation name
            int level, // Nation level
            NamespacedMap<MathExpression> formulas, // Formulas
            SimpleLocation capital, // Capital location
            org.renvaro.server.location.Location nexus, // Nexus location
            GroupBanner banner, GroupBanner altBanner, // Banners
            NamespacedMap<Color> colors,
            Balance money, Balance resourcePoints, // Nation currency
            NamespacedFlags flags, // Group flags
            Statistics statistics, // Statistics
            long establishmentDate, // Establishment date
            Shield shield, // Group-shield
            @NonNull Map<KingdomRelation, Set<RelationAttribute>> attributes // Relation attributes
    ) {
        // Rebuilds a nation from stored data. Unlike the other constructor, no event is called and
        // nothing is cached here.
        super(
                id,
                ownerKingdomId,
                name, // name
                null,
                level,
                formulas, // formulas
                ranks, // ranks
                money,
                establishmentDate,
                resourcePoints,
                flags, // Flags
                statistics, // statistics
                shield,
                capital, // capital
                nexus,
                banner,
                altBanner,
                colors,
                members, // members
                new HashMap<>(),
                relations, // relations
                relationshipRequests, // requests
                attributes, // attributes
                new HashSet<>()
        );
    }

    /**
     * Empty names are rejected before any lookup happens.
     */
    public static @Nullable Nation getNation(@NonNull String name) {
        Validate.notEmpty(name, "Nation name cannot be null or empty");
        return KingdomsDataCenter.get().getNationManager().getData(name);
    }

    public static @Nullable Nation getNation(@NonNull UUID id) {
        Objects.requireNonNull(id, "Nation ID cannot be null or empty");
        // May load the nation from storage if it is not already in memory.
        return KingdomsDataCenter.get().getNationManager().getOrLoadData(id);
    }

    /**
     * Two passes let the result be allocated once with its exact final size. The transform runs
     * exactly once per kingdom, and kingdom order is preserved. An empty collection gives an empty
     * list.
     */
    private static <T> List<T> flattenKingdomLists(Collection<Kingdom> kingdoms, Function<Kingdom, List<T>> transform) {
        int size = 0;
        int index = 0;
        List<T>[] lists = new List[kingdoms.size()];
        for (Kingdom kingdom : kingdoms) {
            List<T> list = transform.apply(kingdom);
            size += list.size();
            lists[index++] = list;
        }

        List<T> result = new ArrayList<>(size);
        for (List<T> list : lists)
            result.addAll(list);

        return result;
    }

    /**
     * Gets all the chunk locations owned by this nation.
     * The map key corresponds to the world of the chunk.
     * A nation zone works by counting all kingdom lands within a radius for each of the nation's kingdoms.
     *
     * @param capitalOnly         Only count the capital's claims
     * @param countAdditionalZone Whether the additional zone should be added
     * @return a map of worlds and chunks
     */
    public Map<String, Set<SimpleChunkLocation>> getLands(boolean capitalOnly, boolean countAdditionalZone) {
        List<Kingdom> kingdoms = this.getKingdoms();
        // The radius is 0 when the zone is not requested or is disabled in config, so only claimed
        // chunks are added.
        int nationZoneRadius = countAdditionalZone && KingdomsConfig.Invasions.NATIONS_NATION_ZONE_ENABLED.getManager().getBoolean() ? KingdomsConfig.Invasions.NATIONS_NATION_ZONE_RADIUS.getManager().getInt() : 0;

        // Keyed by world name, since chunk coordinates repeat across worlds.
        Map<String, Set<SimpleChunkLocation>> map = new HashMap<>(3);
        for (Kingdom kingdom : kingdoms) {
            boolean isCapital = kingdom.getId().equals(this.getCapitalId());
            Set<SimpleChunkLocation> landLocations = kingdom.getLandLocations();
            for (SimpleChunkLocation chunk : landLocations) {
                Set<SimpleChunkLocation> locations = map.get(chunk.getWorld());
                if (locations == null)
                    map.put(chunk.getWorld(), locations = new HashSet<>(landLocations.size() * kingdoms.size()));

                // If the lands are not from the capital kingdom and only lands from the capital kingdom is requested, that one is ignored.
                if (capitalOnly && !isCapital) continue;

                // Zones around neighbouring claims overlap; the set keeps each chunk once.
                if (nationZoneRadius > 0) locations.addAll(Arrays.asList(chunk.getChunksAround(nationZoneRadius, true)));
                else locations.add(chunk);
            }
        }
        return map;
    }

    /**
     * Gets the capital kingdom of this nation.
     * If the capital kingdom no longer exists, the first remaining member kingdom becomes the capital.
     *
     * @return the capital kingdom, never null.
     * @throws IllegalStateException may be thrown when the nation loses all its members
     */
    public @NonNull Kingdom getCapital() {
        // The stored owner may refer to a kingdom that no longer exists.
        Kingdom kingdom = Kingdom.getKingdom(this.owner);

        if (kingdom == null) {
            // This prunes unknown members and may itself delete the nation if none remain.
            List<Kingdom> kingdoms = getKingdoms();

            if (kingdoms.isEmpty())
                throw new IllegalStateException("Capital nation data corrupted. The issue has been automatically fixed, the nation was disbanded: " + this.name + " (" + this.id + ')');
            else {
                MessageHandler.sendConsolePluginMessage("&4Detected unknown kingdom with UUID &e" + this.owner + " &4in nation &e" + this.name + " &8(&e" + this.id + "&8) &4Removing the data...");
                // The replacement is whichever kingdom comes first in the member set's iteration
                // order.
                kingdom = kingdoms.iterator().next();
                // Only the owner ID changes here; national ranks are not moved as they are in
                // setCapital.
                this.owner = kingdom.id;
            }
        }

        return kingdom;
    }

    /**
     * Sets the capital kingdom, moving the highest national rank from the old capital's king to the new one's.
     *
     * @param kingdom the kingdom to set as capital, cannot be null.
     * @throws NullPointerException     if the {@code kingdom} is null
     * @throws IllegalArgumentException if the kingdom is not a member of this nation
     */
    public void setCapital(@NonNull Kingdom kingdom) {
        Objects.requireNonNull(kingdom, "Nation capital cannot be null");
        if (!members.contains(kingdom.id))
            throw new IllegalArgumentException("Capital kingdom must be a member of the nation: " + this.id + " -> " + kingdom.id);

        Kingdom capital = owner == null ? null : Kingdom.getKingdom(owner);
        // The old king's national rank is cleared before the owner changes. Otherwise two kings
        // would hold the highest rank.
        if (capital != null && capital.hasOwner())
            capital.getKing().unsafeSetNationalRank(null);

        owner = kingdom.id;

        if (kingdom.hasOwner())
            kingdom.getKing().unsafeSetNationalRank(getRanks().getHighestRank().getNode());
    }

    public @NonNull UUID getCapitalId() {
        // Throws NullPointerException if no owner is set.
        return Objects.requireNonNull(owner);
    }

    @Override
    public int getLevel() {
        // A negative configured value means no forced level. Zero or more replaces the stored
        // level for every nation.
        int forcedLevel = KingdomsConfig.GROUP_LEVELS_NATIONS_FORCE.getInt();
        if (forcedLevel < 0) return super.getLevel();
        else return forcedLevel;
    }

    /**
     * Gets all the member kingdoms of this nation.
     * <p>
     * If any Kingdom UUID is invalid or data is corrupted, the data will be removed from this
     * nation in real-time.
     * If no kingdoms are left, the nation is silently disbanded.
     *
     * @return a list of kingdoms
     */
    public @NonNull List<Kingdom> getKingdoms() {
        // Unknown kingdom IDs are removed through the iterator, which avoids a
        // ConcurrentModificationException while iterating members.
        List<Kingdom> kingdoms = new ArrayList<>(this.members.size());

        for (Iterator<UUID> iterator = members.iterator(); iterator.hasNext(); ) {
            UUID id = iterator.next();
            Kingdom kingdom = Kingdom.getKingdom(id);

            if (kingdom == null) {
                MessageHandler.sendConsolePluginMessage("&4Detected unknown kingdom with UUID &e" + id + " &4in nation &e" + this.name + " &8(&e" + this.id + "&8) &4Removing the data...");
                iterator.remove();
            } else
                kingdoms.add(kingdom);
        }

        // The nation is deleted without a disband event, and the empty list is still returned to
        // the caller.
        if (kingdoms.isEmpty()) {
            MessageHandler.sendConsolePluginMessage("&4After clearing all corrupted kingdom members in nation, none were left, disbanding: " + this.name + " &8(&e" + this.id + "&8)");
            this.silentlyDisband();
        }

        return kingdoms;
    }

    @Override
    public NationSetSpawnEvent setHome(Location home, KingdomPlayer player) {
        NationSetSpawnEvent event = new NationSetSpawnEvent(this, player, home);

        // Unchanged location; cancel without calling the event
        if (Objects.equals(this.home, home)) {
            event.setCancelled(true);
            return event;
        }

        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        // The home is taken from the event, so listeners may replace the new location.
        this.home = ((LocationChangeEvent) event).getNewLocation();
        return event;
    }

    @Override
    public double calculateTax() {
        return MathUtils.eval(KingdomsConfig.TAX_NATIONS_SCALING.getString(), this);
    }

    @Override
    public int getMaxMembers() {
        // The cast truncates toward zero; 4.9 becomes 4.
        return (int) MathUtils.eval(KingdomsConfig.MAX_MEMBERS_NATIONS.getString(), this);
    }

    @Override
    public @NonNull GroupRenameEvent rename(@NonNull String name, @Nullable KingdomPlayer sender) {
        Validate.notEmpty(name, "Cannot rename kingdom to null or empty name");
        GroupRenameEvent event = new GroupRenameEvent(this, name, sender);
        Bukkit.getPluginManager().callEvent(event);

        if (event.isCancelled()) return event;

        // The manager is renamed before the name field changes, so it still sees the old name while it
        // updates its index.
        KingdomsDataCenter.get().getNationManager().rename(this, name);
        this.setName(name);
        return event;
    }

    @Override
    public @NonNull List<Player> getOnlineMembers() {
        // Each of these calls goes through getKingdoms, so it may prune members or disband the
        // nation.
        return flattenKingdomLists(this.getKingdoms(), Kingdom::getOnlineMembers);
    }

    @Override
    public @NonNull List<OfflinePlayer> getPlayerMembers() {
        return flattenKingdomLists(this.getKingdoms(), Kingdom::getPlayerMembers);
    }

    @Override
    public @NonNull List<KingdomPlayer> getKingdomPlayers() {
        return flattenKingdomLists(this.getKingdoms(), Kingdom::getKingdomPlayers);
    }

    @Override
    public @NonNull NationDisbandEvent disband(GroupDisband.Reason reason, Runnable beforeDeletion) {
        // A null reason skips the event, so the disband cannot be cancelled.
        NationDisbandEvent event = new NationDisbandEvent(this, reason);
        if (reason != null) Bukkit.getPluginManager().callEvent(event);

        if (event.isCancelled()) return event;
        // Runs after the cancellation check and before any state is changed.
        if (beforeDeletion != null) beforeDeletion.run();

        // Every member kingdom is detached, and every player in it loses their national rank.
        for (Kingdom kingdom : this.getKingdoms()) {
            Group group = kingdom;
            kingdom.setNation(null);

            for (KingdomPlayer kp : group.getKingdomPlayers())
                kp.unsafeSetNationalRank(null);
        }

        if (this.nexus != null) {
            Land nexusLand = Land.getLand(this.nexus);
            if (nexusLand != null) {
                // Only a national nexus structure on the nexus land is removed. Other structures
                // on that land stay.
                KingdomBuilding nexusStructure = nexusLand.getStructure((s) -> s.getStyle().getType().isNationalNexus());
                if (nexusStructure != null && ((StructureStyle) nexusStructure.getStyle()).getType().isNationalNexus())
                    nexusStructure.remove(KingdomItemRemoveContext.DEFAULT);
            } else {
                MessageHandler.sendConsolePluginMessage("&4Unknown land data for nation nexus &e" + this.nexus + " &4in nation &e" + this.name + " (" + this.id + ") skipping...");
            }
        }

        // Related nations drop their side of each relation with this nation.
        // A copy of the ids: revoking a relation removes it from this nation's map too.
        for (UUID related : new ArrayList<>(this.relations.keySet())) {
            Nation nation = getNation(related);
            if (nation != null) nation.revokeRelationsWith(this);
        }

        // Deletion happens last, after all references to this nation are cleared.
        this.silentlyDisband();
        return event;
    }

    /**
     * Only deletes the nation from the manager. It calls no event, touches no member kingdoms and
     * clears no relations.
     */
    public void silentlyDisband() {
        KingdomsDataCenter.get().getNationManager().delete(this);
    }

    public boolean isMember(@NonNull Kingdom kingdom) {
        return isMember(kingdom.getId());
    }

    /**
     * True if any member kingdom contains the player.
     */
    public boolean isMember(OfflinePlayer player) {
        for (Kingdom kingdom : this.getKingdoms())
            if (kingdom.isMember(player)) return true;

        return false;
    }

    public boolean isMember(KingdomPlayer player) {
        for (Kingdom kingdom : this.getKingdoms())
            if (kingdom.isMember(player)) return true;

        return false;
    }

    public double getTax(Kingdom kingdom) {
        // Without a bank service, no tax is charged.
        if (!ServiceHandler.bankServiceAvailable()) return 0;

        double kingdomMoney = kingdom.getBank().get();

        // Custom tax
        MathExpression catTax = this.getTax(DefaultTaxes.MAIN);

        if (catTax != null)
            return MathUtils.eval(
                    catTax,
                    new PlaceholderContextBuilder()
                            .withContext(kingdom)
                            .raw("money", kingdomMoney));

        // Default tax
        String equation = KingdomsConfig.TAX_NATIONS_MEMBERS_DEFAULT_EQUATION.getString();
        try {
            // If the default equation fails, the error is logged and the kingdom pays 0 rather
            // than interrupting collection.
            return MathUtils.eval(equation, kingdom, "money", kingdomMoney, "money", kingdomMoney);
        } catch (Exception ex) {
            MessageHandler.sendConsolePluginMessage("&cCould not use the default tax equation to pay for &e" + kingdom.getName() + " (" + kingdom.getId() + ") " + " &cin nation &e" + this.name + " (" + this.id + "):");
            ex.printStackTrace();
            return 0;
        }
    }

    public @NonNull Pair<Boolean, Double> collectTaxesFrom(@NonNull Kingdom kingdom) {
        double tax = getTax(kingdom);
        // A zero tax leaves both purses untouched.
        if (tax == 0) return Pair.of(true, 0D);

        boolean useRp = KingdomsConfig.TAX_NATIONS_MEMBERS_USE_RESOURCE_POINTS.getBoolean();
        Balance kingdomPurse = useRp ? kingdom.getResourcePoints() : kingdom.getBank();
        Balance nationPurse = useRp ? this.getResourcePoints() : this.getBank();

        double limit = KingdomsConfig.ECONOMY_BANK_LIMIT_NATIONS.getDouble();

        // The tax is capped at what the kingdom holds. For example, a tax of 100 with 40 available
        // collects 40.
        if (!kingdomPurse.has(tax))
            tax = kingdomPurse.get();

        // The bank limit applies only to money, not resource points. For example, with a limit of
        // 1000 and 950 held, a tax of 100 collects 50.
        if (!useRp && nationPurse.get() + tax > limit)
            tax = Math.max(0, limit - nationPurse.get());

        kingdomPurse.subtract(tax);
        nationPurse.add(tax);

        // The first value is always true.
        return Pair.of(true, tax);
    }

    public @NonNull KingdomRelation getRelationWith(@Nullable Nation nation) {
        // A null nation and one with no recorded relation both count as NEUTRAL. The same nation
        // counts as SELF.
        if (nation == null) return KingdomRelation.NEUTRAL;
        if (this.id.equals(nation.id)) return KingdomRelation.SELF;
        KingdomRelation relation = relations.get(nation.id);
        return relation == null ? KingdomRelation.NEUTRAL : relation;
    }

    @Override
    public NexusMoveEvent placeOrMoveNexus(Location location, @Nullable KingdomPlayer player) {
        return this.abstractPlaceOrMoveNexus("national-nexus", location, player, null);
    }

    public boolean hasAttribute(@Nullable Nation other, StandardRelationAttribute attribute) {
        Objects.requireNonNull(other, "Cannot check attributes of a null nation");
        KingdomRelation relation = this.getRelationWith(other);
        // NATION is not a valid relation between two nations. The attributes checked are the ones
        // the other nation grants for this relation.
        Validate.isTrue(relation != KingdomRelation.NATION, "Relation between two nations cannot be: NATION");

        return other.attributes.get(relation).contains(attribute);
    }

    /**
     * Accept a given relation request.
     * If accepted, the relationship will first be removed from the list.
     *
     * @param nation the requester
     * @return the request, can be null
     */
    public KingdomRelationshipRequest acceptRelationshipRequest(Nation nation) {
        Objects.requireNonNull(nation, "Cannot accept relationship request from null nation");
        // The request is consumed here. With no pending request, null is returned and relations
        // are unchanged.
        KingdomRelationshipRequest request = this.relationshipRequests.remove(nation.id);
        if (request == null) return null;

        KingdomRelation relation = request.getRelation();
        // The relation is stored on both sides so it stays symmetric.
        this.relations.put(nation.id, relation);
        nation.relations.put(this.id, relation);

        return request;
    }

    /**
     * Sends a relationship request to another nation.
     * If the relation is set to {@link KingdomRelation#NEUTRAL}, then the relation will be removed from this nation
     * without a request, and also from the other nation if it has the auto-revoke attribute.
     *
     * @param player     the player sender, can be null
     * @param other      the other nation, cannot be null
     * @param relation   the relation, cannot be null
     * @param expiration the expiration time
     * @return a request, can be null
     * @throws NullPointerException if the other nation or relation is null.
     */
    public KingdomRelationshipRequest sendRelationshipRequest(@Nullable KingdomPlayer player, @NonNull Nation other, @NonNull KingdomRelation relation, long expiration) {
        Objects.requireNonNull(other, "Cannot send relationship request to null nation");
        Objects.requireNonNull(relation, "Cannot have null relations");

        // Requesting the current relation does nothing and returns null.
        if (this.getRelationWith(other) == relation) return null;
        if (relation == KingdomRelation.NEUTRAL) {
            this.relations.remove(other.id);
            // This side's entry is already removed, so the attribute check looks up the other
            // nation's NEUTRAL attributes.
            if (this.hasAttribute(other, StandardRelationAttribute.AUTO_REVOKE))
                other.relations.remove(this.id);

            return null;
        }

        KingdomRelationshipRequest request = new KingdomRelationshipRequest(
                relation,
                player == null ? null : player.getId(),
                expiration
        );

        // The request is stored on the receiving nation, keyed by the sender. A newer request from
        // this nation replaces an older one.
        other.relationshipRequests.put(this.id, request);
        return request;
    }

    /**
     * Sends a relationship request to another nation, expiring after the configured request expiration time.
     * If the relation is set to {@link KingdomRelation#NEUTRAL}, then the relation will be removed from this nation
     * without a request, and also from the other nation if it has the auto-revoke attribute.
     *
     * @param player   the player sender, can be null
     * @param other    the other nation, cannot be null
     * @param relation the relation, cannot be null
     * @return a request, can be null
     * @throws NullPointerException if the other nation or relation is null.
     */
    public KingdomRelationshipRequest sendRelationshipRequest(@Nullable KingdomPlayer player, @NonNull Nation other, @NonNull KingdomRelation relation) {
        // The expiration is the configured request expiration time in milliseconds.
        return sendRelationshipRequest(player, other, relation, KingdomsConfig.Relations.REQUEST_EXPIRATION.getManager().getTimeMillis());
    }

    /**
     * Updates a role node.
     * This is not atomic as the players are iterated too to keep their data up-to-date
     *
     * @param oldNode previous node name
     * @param newNode new node name
     */
    @Override
    public void updateRankNode(@NonNull String oldNode, @NonNull String newNode) {
        // The rank map is updated first, then any player holding the old node is moved to the new
        // one.
        this.ranks.updateNode(oldNode, newNode);
        List<KingdomPlayer> players = this.getKingdomPlayers();

        for (KingdomPlayer player : players)
            if (oldNode.equals(player.getNationRankNode()))
                player.unsafeSetNationalRank(newNode);
    }

    /**
     * Revokes relations with another nation, and it will also be in the process removed
     * from that nation's relation map with this nation.
     *
     * @param other the nation to revoke the relations with
     * @return the relations that existed, or null if there was no relation
     * @throws NullPointerException if the nation is null
     */
    public KingdomRelation revokeRelationsWith(@NonNull Nation other) {
        Objects.requireNonNull(other, "Cannot revoke relations with a null nation");
        // The relation is removed on both sides. Only this nation's previous value is returned.
        other.relations.remove(this.id);
        return this.relations.remove(other.id);
    }

    @Override
    public Nation getNation() {
        return this;
    }

    @Override
    protected DataHandler<Nation> getDataHandler() {
        return DataHandlerNation.INSTANCE;
    }

}

/*
 * Models a kingdom: its claimed chunks, upgrade levels, nexus chest, champion, nation membership,
 * relations, taxes and invite codes, on top of the state it shares with other groups. Most state
 * changes build a Bukkit event, call it, and apply the change only if no listener cancelled it.
 * Several setters mark the event cancelled without calling it when the new value equals the
 * current one. Member and land lists are repaired as they are read: members whose player record
 * names another kingdom, and chunks whose land no longer belongs here, are dropped. Limits, tax
 * equations and champion settings are read from KingdomsConfig, and other kingdoms and nations are
 * looked up by id.
 */
package org.renvaro.constants.group;

import java.awt.Color;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Creature;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.accessor.ConfigAccessor;
import org.renvaro.constants.economy.Balance;
import org.renvaro.constants.group.flag.GroupBanner;
import org.renvaro.constants.group.model.BookChapter;
import org.renvaro.constants.group.model.InviteCode;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest;
import org.renvaro.constants.group.model.relationships.RelationAttribute;
import org.renvaro.constants.group.upgradable.KingdomUpgrade;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.group.upgradable.Powerup;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.constants.group.upgradable.champion.StandardChampionUpgrade;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.namespace.NamespacedFlags;
import org.renvaro.constants.namespace.NamespacedMap;
import org.renvaro.constants.namespaces.DefaultDataFlags;
import org.renvaro.constants.namespaces.DefaultTaxes;
import org.renvaro.constants.player.KingdomInvite;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.RankMap;
import org.renvaro.constants.stats.DefaultStats;
import org.renvaro.constants.stats.Statistics;
import org.renvaro.data.Pair;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.data.handlers.DataHandlerKingdom;
import org.renvaro.data.handlers.abstraction.DataHandler;
import org.renvaro.data.managers.KingdomManager;
import org.renvaro.events.KingdomsEventCallerContext;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.events.general.GroupRelationshipRequestEvent;
import org.renvaro.events.general.GroupRenameEvent;
import org.renvaro.events.general.KingdomCreateEvent;
import org.renvaro.events.general.KingdomDisbandEvent;
import org.renvaro.events.general.KingdomKingChangeEvent;
import org.renvaro.events.general.KingdomLoreChangeEvent;
import org.renvaro.events.general.KingdomPacifismStateChangeEvent;
import org.renvaro.events.general.KingdomSetHomeEvent;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.RankIdentifier;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.NexusMoveEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.events.members.NationJoinEvent;
import org.renvaro.events.members.NationLeaveEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Unmodifiable;
import org.renvaro.libs.xseries.XAttribute;
import org.renvaro.libs.xseries.XEntity;
import org.renvaro.libs.xseries.XPotion;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.entity.KingdomEntityBuilder;
import org.renvaro.managers.fsck.HealthCheckupHandler;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.managers.land.protection.KingdomVaultManager;
import org.renvaro.server.location.Location;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.Validate;
import org.renvaro.utils.compilers.expressions.MathExpression;
import org.renvaro.utils.conditions.ConditionProcessor;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.debugging.KingdomsDebug;
import org.renvaro.utils.internal.nonnull.NonNullMap;
import org.renvaro.utils.internal.uuid.FastUUID;
import org.renvaro.utils.string.Strings;
import org.renvaro.utils.time.TimeUtils;

/**
 * A group that owns land, joins at most one nation through nationId, and acts as both kingdom and
 * nation operator. getKingdom and getGroup both return this instance.
 */
@ApiStatus.NonExtendable
public class Kingdom extends Group implements KingdomOperator, NationOperator {
    /**
     * Chunk locations this kingdom holds. Land objects are resolved from these when needed, and
     * locations whose land is missing or owned by another kingdom are removed by getLands.
     */
    private final @NonNull Set<SimpleChunkLocation> claimedLands;

    /**
     * Pending nation invites keyed by UUID. Both constructors start with an empty map, and only
     * setNationInvites replaces it.
     */
    private @NonNull Map<UUID, KingdomInvite> nationInvites;

    /**
     * Invite codes keyed by the code string. generateInviteCode retries until it finds a string
     * that is not already a key here.
     */
    private @NonNull Map<String, InviteCode> inviteCodes;
    /**
     * Challenge start times in epoch milliseconds, keyed by UUID. getChallenges removes entries
     * older than the configured challenge duration.
     */
    private @NonNull Map<UUID, Long> challenges;

    /**
     * Upgrade levels keyed by upgrade namespace, one map per upgrade kind. getUpgradeLevel and
     * setUpgradeLevel choose the map from the upgrade's runtime type, and a missing key reads as
     * level 0.
     */
    private @NonNull NamespacedMap<Integer> miscUpgrades;
    private @NonNull NamespacedMap<Integer> powerups;
    private @NonNull NamespacedMap<Integer> championUpgrades;

    /**
     * Vault wrapping the chest inventory. Its size follows the CHEST_SIZE upgrade and is rebuilt
     * by updateChest.
     */
    private @NonNull KingdomsInventory nexusChest;
    /**
     * Key of a section under "champions" in the champion upgrades config. findChampionSection
     * replaces it with the configured default when no such section exists.
     */
    private @NonNull String championType;

    private int maxLandsModifier;
    private @Nullable String lore;
    private @Nullable UUID nationId;
    private long lastInvasion;

    /**
     * Rebuilds a kingdom from stored data and passes the shared group state to the superclass. The
     * four upgrade and land collections are required to be non-null, while lore, nationId, kingId
     * and prettyName may be null. Saved chest items are placed by slot index into a fresh
     * inventory sized from the CHEST_SIZE level, and that inventory is wrapped as the nexus vault.
     */
    public Kingdom(@NonNull UUID id,
                   @NonNull Map<UUID, KingdomRelationshipRequest> relationshipRequests,
                   @NonNull Set<UUID> membersHistory,
                   @NonNull Map<UUID, Long> challenges,
                   @NonNull Map<String, InviteCode> inviteCodes,
                   @NonNull NamespacedMap<Integer> miscUpgrades,
                   @NonNull NamespacedMap<Integer> powerups,
                   @NonNull NamespacedMap<Integer> championUpgrades,
                   @NonNull Set<SimpleChunkLocation> claimedLands,
                   @NonNull RankMap ranks,
                   @NonNull Map<UUID, KingdomRelation> relationsData,
                   @NonNull Set<UUID> members,
                   @Nullable String lore,
                   @NonNull String championType,
                   @Nullable UUID kingId,
                   @Nullable UUID nationId,
                   @NonNull String name,
                   @Nullable String prettyName,
                   int level,
                   @Nullable NamespacedMap<MathExpression> levelWeights,
                   @Nullable SimpleLocation worldLocation,
                   Location location,
                   @NonNull Map<String, BookChapter> chapters,
                   Map<Integer, ItemStack> kingdomChest,
                   @Nullable GroupBanner banner,
                   GroupBanner nationBanner,
                   NamespacedMap<Color> colorTraits,
                   Balance bank,
                   int maxLandsModifier,
                   Balance balance,
                   NamespacedFlags flags,
                   Statistics statistics,
                   long lastInvasion,
                   long creationDate,
                   Shield shield,
                   @NonNull Map<KingdomRelation, Set<RelationAttribute>> relationAttributes) {
        super(id, kingId, name, prettyName, level, levelWeights, ranks, bank, creationDate, balance, flags, statistics, shield, worldLocation, location, banner, nationBanner, colorTraits, members, chapters, relationsData, relationshipRequests, relationAttributes, membersHistory);

        // miscUpgrades has to be assigned before computeChestRows runs further down, because it
        // reads the CHEST_SIZE level from this map.
        this.miscUpgrades = Objects.requireNonNull(miscUpgrades, "Misc upgrades cannot be null");
        this.powerups = Objects.requireNonNull(powerups, "Powerups cannot be null");
        this.championUpgrades = Objects.requireNonNull(championUpgrades, "Champions upgrade cannot be null");
        this.claimedLands = Objects.requireNonNull(claimedLands, "Lands cannot be null");
        this.lore = lore;
        this.nationId = nationId;
        // Nation invites are not part of the stored arguments, so they start empty here.
        this.nationInvites = new HashMap<>();
        this.inviteCodes = inviteCodes;
        this.challenges = challenges;

        this.championType = championType;
        this.maxLandsModifier = maxLandsModifier;
        this.lastInvasion = lastInvasion;
        // Slots come in rows of 9. A CHEST_SIZE level of 2 gives 3 rows, so 27 slots. A saved
        // entry whose slot is beyond the new size is passed to setItem as it stands.
        Inventory inventory = Bukkit.createInventory(null, computeChestRows() * 9);
        for (Map.Entry<Integer, ItemStack> entry : kingdomChest.entrySet())
            inventory.setItem(entry.getKey(), entry.getValue());
        this.nexusChest = KingdomVaultManager.createKingdomVault(this, inventory);
    }

    /**
     * Maps the CHEST_SIZE upgrade level to a row count of level + 1, within the 6 rows a chest can
     * have. The absolute value is used, so a stored -2 gives 3 rows. A level above 5, for example
     * 7, is logged, written back as 5, and gives 6 rows (54 slots).
     */
    private int computeChestRows() {
        int level = Math.abs(this.getUpgradeLevel(MiscUpgrade.CHEST_SIZE));

        if (level > 5) {
            KLogger.error("Chest level of kingdom " + this + " is " + level + ". Chest levels cannot be greater than 5");
            miscUpgrades.put(MiscUpgrade.CHEST_SIZE.getNamespace(), 5);
            return 6;
        }
        return level + 1;
    }

    /**
     * Builds a new invite code with a random string whose length lies between the configured
     * minimum and maximum, using only the configured characters. A zero duration gives an expiry
     * of 0; any other duration is turned into an absolute time after now. The code is returned and
     * is not put into inviteCodes here, so callers store it themselves.
     */
    public InviteCode generateInviteCode(Duration timeMillis, UUID by, int maxUses) {
        // Generate a random invite code
        int minLength = KingdomsConfig.INVITATIONS_CODES_GENERATOR_LENGTH_MIN.getManager().getInt();
        int maxLength = KingdomsConfig.INVITATIONS_CODES_GENERATOR_LENGTH_MAX.getManager().getInt();
        String characters = KingdomsConfig.INVITATIONS_CODES_GENERATOR_CHARACTERS.getManager().getString();

        // Redraws until the string is not an existing key. This only ends when the configured
        // length range and characters allow a string that is not yet in use.
        String string;
        do string = Strings.random(minLength, maxLength, characters);
        while (inviteCodes.containsKey(string));

        return new InviteCode(string, System.currentTimeMillis(), timeMillis.toMillis() == 0L ? 0L : TimeUtils.afterNow(timeMillis), by, new HashSet<>(), maxUses);
    }

    /**
     * Creates a brand-new kingdom. The id is a random UUID that the kingdom manager reports as
     * unused, the upgrade maps are filled from each registry's defaults, and the chest starts at
     * one row. If a king is given, that player joins and takes the highest rank. The kingdom is
     * then cached, and KingdomCreateEvent is called, with a null player when there is no king.
     */
    public Kingdom(@Nullable UUID kingId, @Nullable String name) {
        super(FastUUID.uniqueRandomUUID(name, (id) -> KingdomsDataCenter.get().getKingdomManager().exists(id)), kingId, name);

        this.championType = KingdomsConfig.ChampionUpgrades.CHAMPIONS_DEFAULT.getManager().getString();
        this.nexusChest = KingdomVaultManager.createKingdomVault(this, Bukkit.createInventory(null, 9));
        this.inviteCodes = new HashMap<>();
        this.claimedLands = new HashSet<>();
        this.nationInvites = new HashMap<>();
        this.challenges = new NonNullMap<>();
        this.powerups = KingdomUpgrade.getDefaults(Powerup.getRegistry().getRegistry().values());
        this.miscUpgrades = KingdomUpgrade.getDefaults(MiscUpgrade.getRegistry().getRegistry().values());
        this.championUpgrades = new NamespacedMap<>(KingdomUpgrade.getDefaults(StandardChampionUpgrade.getRegistry().getRegistry().values()));

        if (kingId != null) {
            KingdomPlayer king = KingdomPlayer.getKingdomPlayer(kingId);
            // The king has to join first so that the rank set on the next line applies to this
            // kingdom.
            king.joinKingdom(this);
            // it's a new kingdom so this should be fine
            king.unsafeSetRank(ranks.getHighestRank().getNode());
        }

        // Caching happens before the create event is called, so listeners run after the kingdom is
        // registered with the manager.
        KingdomsDataCenter.get().getKingdomManager().cache(this, true);

        Bukkit.getPluginManager().callEvent(new KingdomCreateEvent(this, kingId == null ? null : KingdomPlayer.getKingdomPlayer(kingId)));
    }

    /**
     * Looks up a kingdom by name through the manager's cache and returns null when none matches. A
     * null or empty name is rejected.
     */
    public static @Nullable Kingdom getKingdom(@NonNull String name) {
        Validate.notEmpty(name, "Kingdom name cannot be null or empty");
        return KingdomsDataCenter.get().getKingdomManager().getData(name);
    }

    /**
     * Looks up a kingdom by id and lets the manager load it if it is not cached. Returns null when
     * no such kingdom exists.
     */
    public static @Nullable Kingdom getKingdom(@NonNull UUID kingdomId) {
        Objects.requireNonNull(kingdomId, "Cannot get kingdom with null id");
        return KingdomsDataCenter.get().getKingdomManager().getOrLoadData(kingdomId);
    }

    public boolean hasNation() {
        return nationId != null;
    }

    /**
     * Evaluates the configured max-members expression with this kingdom as the placeholder
     * context, then adds the MAX_MEMBERS upgrade scaling if that upgrade is enabled. The sum is
     * truncated: an expression of 10 plus a scaling of 2.5 gives 12.
     */
    @Override
    public int getMaxMembers() {
        double scaling = MiscUpgrade.MAX_MEMBERS.isEnabled() ? MiscUpgrade.MAX_MEMBERS.getScaling(this) : 0d;
        return (int) (MathUtils.eval(KingdomsConfig.MAX_MEMBERS_KINGDOMS.getMathExpression(), new PlaceholderContextBuilder().withContext(this)) + scaling);
    }

    @Override
    public NexusMoveEvent placeOrMoveNexus(Location location, @Nullable KingdomPlayer by) {
        return abstractPlaceOrMoveNexus("nexus", location, by, null);
    }

    /**
     * Uses the "default" entry of the per-world max-claims setting.
     */
    public int getMaxClaims() {
        return getMaxClaims("default");
    }

    /**
     * Evaluates that world's max-claims equation with the MAX_CLAIMS upgrade scaling bound to the
     * "max_claims" placeholder, then truncates to an int. A negative result throws instead of
     * being returned. A missing equation fails at once with a NullPointerException.
     */
    public int getMaxClaims(String world) {
        String equation = Objects.requireNonNull(KingdomsConfig.Claims.MAX_CLAIMS.getManager().forWorld(world).getString(), "Max claims equation not found");
        int evaluated = (int) MathUtils.eval(equation, this, "max_claims", MiscUpgrade.MAX_CLAIMS.getScaling(this));
        if (evaluated < 0)
            throw new IllegalStateException("Max claims has evaluated to a negative number " + evaluated + " for '" + this + "' kingdom.");

        return evaluated;
    }

    /**
     * Resizes the nexus chest to match the current CHEST_SIZE level. Everyone viewing the old
     * chest is closed out first, so no one is left holding the replaced inventory. The items are
     * moved over, the vault is rebuilt around the new inventory, and the same viewers are reopened
     * on it.
     */
    public void updateChest() {
        Inventory oldChest = nexusChest.getOriginal(); // unwrapped
        // Close the kingdom chest for all players,
        // They'll be reopened after the new chest is applied
        HumanEntity[] toClose, toOpen;
        for (HumanEntity player : toClose = oldChest.getViewers().toArray(new HumanEntity[0]))
            player.closeInventory();

        // When the chest shrinks, slots from the old size down to the new size are added with
        // addItem, which merges them into free or stackable slots. Whatever still does not fit is
        // not kept. Growing from 18 to 27 slots copies slots 0-17 and skips the second loop.
        Inventory newChest = Bukkit.createInventory(null, computeChestRows() * 9);
        // Each slot that fits in the new chest is copied by index. Items past the new size are
        // moved into free slots of the new chest where room is left.
        int kept = Math.min(oldChest.getSize(), newChest.getSize());
        for (int i = 0; i < kept; ++i)
            newChest.setItem(i, oldChest.getItem(i));
        for (int i = kept; i < oldChest.getSize(); ++i) {
            ItemStack item = oldChest.getItem(i);
            if (item != null) newChest.addItem(item);
        }

        this.nexusChest = KingdomVaultManager.createKingdomVault(this, newChest);
        for (HumanEntity player : toOpen = toClose)
            player.openInventory(newChest);
    }

    /**
     * Both overloads reduce the player to an id and defer to the id-based check in the superclass.
     */
    public boolean isMember(@NonNull KingdomPlayer kingdomPlayer) {
        return isMember(kingdomPlayer.getId());
    }

    public boolean isMember(@NonNull OfflinePlayer player) {
        return isMember(player.getUniqueId());
    }

    /**
     * Checks the location set directly, without resolving Land objects or running getLands'
     * repair.
     */
    public boolean isClaimed(@NonNull SimpleChunkLocation location) {
        return claimedLands.contains(location);
    }

    /**
     * Collects the kingdoms whose stored relation matches any of the given values. Matching uses
     * identity, and no arguments give an empty list. An id whose kingdom cannot be found is
     * reported to the console but still added, so the list can then hold null.
     */
    public List<Kingdom> getKingdomsWithRelation(@NonNull KingdomRelation... relations) {
        Objects.requireNonNull(relations, "Cannot get kingdoms with null relation");
        if (relations.length == 0) return new ArrayList<>();

        List<Kingdom> kingdoms = new ArrayList<>(this.relations.size());
        for (Map.Entry<UUID, KingdomRelation> entry : this.relations.entrySet()) {
            boolean add = Arrays.stream(relations).anyMatch((r) -> r == entry.getValue());
            if (add) {
                Kingdom kingdom = getKingdom(entry.getKey());

                // This should never happen
                if (kingdom == null) {
                    MessageHandler.sendConsolePluginMessage("&4Unknown relation with a kingdom with a UUID &e" + entry.getKey()
                            + " &4for kingdom &e" + this.name + " &8(&e" + this.id + "&8)");
                }
                kingdoms.add(kingdom);
            }
        }

        return kingdoms;
    }

    /**
     * Expired codes are removed from the live map on each call, and that same map is returned, so
     * changes made by callers go into the kingdom's state.
     */
    public @NonNull Map<String, InviteCode> getInviteCodes() {
        inviteCodes.values().removeIf(InviteCode::hasExpired);
        return inviteCodes;
    }

    public void setInviteCodes(@NonNull Map<String, InviteCode> inviteCodes) {
        this.inviteCodes = inviteCodes;
    }

    /**
     * A force level of zero or more from config overrides the stored level for every kingdom. Any
     * negative value falls back to the group's own level.
     */
    @Override
    public int getLevel() {
        int forceLevel = KingdomsConfig.GROUP_LEVELS_KINGDOMS_FORCE.getInt();
        if (forceLevel < 0) return super.getLevel();
        return forceLevel;
    }

    /**
     * Counts the structures on all valid lands. A null filter counts every one. Because getLands
     * is used, invalid claimed chunks are also pruned as a side effect.
     */
    public int countStructures(Predicate<Structure> filter) {
        int count = 0;
        for (Land land : getLands())
            for (Structure structure : land.getStructures().values()) {
                if (filter != null && !filter.test(structure)) continue;
                ++count;
            }
        return count;
    }

    /**
     * The list is presized by chunk count only as a starting capacity, since one land can hold any
     * number of structures.
     */
    public List<Structure> getAllStructures() {
        List<Structure> structures = new ArrayList<>(claimedLands.size());
        for (Land land : this.getLands())
            structures.addAll(land.getStructures().values());
        return structures;
    }

    /**
     * Asks another kingdom to take up a relation. If that relation already holds, the event comes
     * back cancelled and is never called. Otherwise, once listeners accept, the request is stored
     * in the other kingdom's requests under this kingdom's id, so any earlier request from this
     * kingdom is replaced. A null player is stored as a null sender id.
     */
    public @NonNull GroupRelationshipRequestEvent sendRelationshipRequest(@Nullable KingdomPlayer player, @NonNull Kingdom otherKingdom, @NonNull KingdomRelation relation, long expiration) {
        Objects.requireNonNull(otherKingdom, "Cannot send relationship request to null kingdom");
        Objects.requireNonNull(relation, "Cannot have null relations");
        GroupRelationshipRequestEvent event = new GroupRelationshipRequestEvent(this, otherKingdom, relation, player);
        if (getRelationWith(otherKingdom) == relation) {
            event.setCancelled(true);
            return event;
        }

        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;
        KingdomRelationshipRequest request = new KingdomRelationshipRequest(relation, player == null ? null : player.getId(), expiration);
        otherKingdom.relationshipRequests.put(id, request);
        return event;
    }

    /**
     * Same as the full overload, with the expiration taken from the configured request expiration
     * time.
     */
    public @NonNull GroupRelationshipRequestEvent sendRelationshipRequest(@Nullable KingdomPlayer player, @NonNull Kingdom otherKingdom, @NonNull KingdomRelation relation) {
        return sendRelationshipRequest(player, otherKingdom, relation, KingdomsConfig.Relations.REQUEST_EXPIRATION.getManager().getTimeMillis());
    }

    /**
     * The king is held in the group's owner field, which is null for a kingdom without a king.
     */
    public @Nullable UUID getKingId() {
        return this.owner;
    }

    /**
     * Bukkit.getPlayer gives null for members who are offline, and mapMembers skips null results,
     * so only online members are listed.
     */
    @Override
    public @NonNull List<Player> getOnlineMembers() {
        return mapMembers(p -> Bukkit.getPlayer(p.getId()));
    }

    @Override
    public @NonNull List<OfflinePlayer> getPlayerMembers() {
        return mapMembers(p -> Bukkit.getOfflinePlayer(p.getId()));
    }

    @Override
    public @NonNull List<KingdomPlayer> getKingdomPlayers() {
        return mapMembers((p) -> p);
    }

    /**
     * Applies the function to each member's player record and keeps the non-null results. A member
     * whose record names another kingdom is logged as auto-fixed and removed from the member set
     * through the iterator. Every member listing therefore also repairs membership.
     */
    private <T> @NonNull List<T> mapMembers(@NonNull Function<KingdomPlayer, T> function) {
        Objects.requireNonNull(function);
        List<T> members = new ArrayList<>(this.members.size());
        for (Iterator<UUID> iterator = this.members.iterator(); iterator.hasNext(); ) {
            UUID uuid = iterator.next();

            KingdomPlayer player = KingdomPlayer.getKingdomPlayer(uuid);

            if (!id.equals(player.getKingdomId())) {
                HealthCheckupHandler.auto("Corrupted player ID found in kingdom '" + name + "' (" + id + "), actual kingdom ID: " + player.getKingdomId() + ". This has been automatically fixed.");

                iterator.remove();
                continue;
            }

            T apply = function.apply(player);
            if (apply != null) members.add(apply);
        }
        return members;
    }

    /**
     * Resolves each claimed chunk to its Land. A chunk whose land is missing or belongs to another
     * kingdom is logged and left out. Those chunks are removed from claimedLands after the loop,
     * because removing them while iterating the set would fail.
     */
    public @NonNull List<Land> getLands() {
        List<SimpleChunkLocation> unknownLands = new ArrayList<>();
        List<Land> lands = new ArrayList<>(claimedLands.size());
        for (SimpleChunkLocation location : claimedLands) {
            Land land = location.getLand();
            if (land == null || !id.equals(land.getKingdomId())) {
                HealthCheckupHandler.auto("&cDetected unknown land at " + location + " in kingdom " + name + " (" + id + ") Removing now...");
                unknownLands.add(location);
                continue;
            }

            lands.add(land);
        }

        if (!unknownLands.isEmpty())
            claimedLands.removeAll(unknownLands);
        return lands;
    }

    /**
     * Claims one chunk, always sending the player message. The player is required here, although
     * the full overload allows null.
     */
    public @NonNull ClaimLandEvent claim(@NonNull SimpleChunkLocation land, @NonNull KingdomPlayer player, ClaimLandEvent.Reason reason) {
        return claim(Collections.singleton(land), player, reason, true);
    }

    /**
     * Claims a set of chunks after ClaimLandEvent passes. Listeners may change the set, so the
     * event's set is the one applied. Each chunk gets an existing or new Land, which must not
     * already be claimed, and records the kingdom, claimer and claim time. An empty set throws
     * before the event is built.
     */
    public @NonNull ClaimLandEvent claim(@NonNull Set<SimpleChunkLocation> landSet, @Nullable KingdomPlayer player, ClaimLandEvent.@NonNull Reason reason, boolean sendMessage) {
        Objects.requireNonNull(landSet, "Cannot claim null location");
        Objects.requireNonNull(reason, "Claiming reason cannot be null");
        if (landSet.isEmpty()) throw new IllegalArgumentException("Claim lands list is empty");
        ClaimLandEvent event = new ClaimLandEvent(player, this, landSet, reason);

        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        // landSet is reassigned here, so the player update below also uses the set that listeners
        // left.
        for (SimpleChunkLocation claim : landSet = event.getLandLocations()) {
            Land land = Land.getLand(claim);

            if (land != null) {
                Validate.isTrue(!land.isClaimed(), "Land already claimed at: " + claim + " while attempting to claim for " + this.name + " (" + this.id + ')');
            } else {
                land = new Land(this, claim);
            }

            land.setKingdom(id);
            if (player != null) land.setClaimedBy(player.getId());
            land.setSince(System.currentTimeMillis());

            claimedLands.add(claim);
        }

        // processClaims runs after every land is updated. A null player means there is no claimer
        // to record and no one to notify.
        if (player != null) player.processClaims(landSet, true, sendMessage);

        return event;
    }

    /**
     * Releases the given chunks after UnclaimLandEvent passes, using the event's possibly changed
     * set. For each chunk the kingdom and nation homes inside it may be cleared, the claimer's own
     * claim list is updated, and the land is unclaimed without a further event. A chunk this
     * kingdom does not hold throws partway through, and chunks handled before it stay released.
     */
    public @NonNull UnclaimLandEvent unclaim(@NonNull Set<SimpleChunkLocation> landSet, @Nullable KingdomPlayer player, UnclaimLandEvent.@NonNull Reason reason, boolean sendMessage) {
        if (landSet.isEmpty()) throw new IllegalArgumentException("Unclaim lands list is empty");

        UnclaimLandEvent event = new UnclaimLandEvent(player, this, landSet, reason);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        landSet = event.getLandLocations();
        // Unlike claim, the player's claims are processed before the lands change, while the lands
        // still belong to this kingdom.
        if (player != null) player.processClaims(landSet, false, sendMessage);

        for (SimpleChunkLocation claim : landSet) {
            if (!this.claimedLands.remove(claim)) {
                throw new IllegalArgumentException("This kingdom didn't claim: " + claim);
            } else if (KingdomsConfig.HOME_CLAIMED.getBoolean()) {
                // Clear kingdom home in the claimed land
                if (home != null) {
                    SimpleChunkLocation chunk = SimpleChunkLocation.of(home);
                    if (chunk.equals(claim))
                        setHome(null, player);
                }

                // Clear nation home in the claimed land
                Nation nation = getNation();
                if (nation != null) {
                    Location nationHome = nation.getHome();
                    if (nationHome != null) {
                        SimpleChunkLocation chunk = SimpleChunkLocation.of(nationHome);
                        if (chunk.equals(claim)) {
                            nation.setHome(null, player);
                        }
                    }
                }
            }

            // A chunk that was in claimedLands is expected to still have a Land; if it does not,
            // this throws with the chunk and kingdom name.
            @NonNull Land land = Objects.requireNonNull(claim.getLand(), () -> "for land " + claim + " kingdom " + name);
            if (land.getClaimedBy() != null) {
                KingdomPlayer claimedBy = KingdomPlayer.getKingdomPlayer(land.getClaimedBy());
                claimedBy.getClaims().remove(claim);
            }
            land.silentUnclaim();
        }

        return event;
    }

    /**
     * Drops ids whose kingdom can no longer be found from the relations map the superclass
     * returns, before returning it.
     */
    @Override
    public @NonNull Map<UUID, KingdomRelation> getRelations() {
        @NonNull Map<UUID, KingdomRelation> relations = super.getRelations();
        relations.keySet().removeIf(id -> getKingdom(id) == null);
        return relations;
    }

    /**
     * Unclaims every valid land that passes the filter, or every land if the filter is null, and
     * always sends messages. It returns null, not an event, when nothing matches.
     */
    public @Nullable UnclaimLandEvent unclaimIf(@Nullable KingdomPlayer player, UnclaimLandEvent.Reason reason, @Nullable Predicate<Land> filter) {
        Objects.requireNonNull(reason, "Unclaim reason cannot be null");
        Set<SimpleChunkLocation> claims = new HashSet<>();
        for (Land land : getLands()) {
            if (filter != null && !filter.test(land)) continue;
            claims.add(land.getLocation());
        }

        if (claims.isEmpty()) return null;
        return this.unclaim(claims, player, reason, true);
    }

    /**
     * A read-only view for callers. It still reflects later claims and unclaims because it wraps
     * the live set.
     */
    @Unmodifiable
    public @NonNull Set<SimpleChunkLocation> getLandLocations() {
        return Collections.unmodifiableSet(claimedLands);
    }

    /**
     * Returns the live set, so changes bypass the claim and unclaim events and the Land updates.
     */
    @ApiStatus.Internal
    public @NonNull Set<SimpleChunkLocation> unsafeGetLandLocations() {
        return claimedLands;
    }

    /**
     * Renames after GroupRenameEvent passes. The manager is called before the name field changes,
     * so during that call getName still gives the old name.
     */
    @Override
    public GroupRenameEvent rename(@NonNull String newName, @Nullable KingdomPlayer player) {
        Validate.notEmpty(newName, "Cannot rename kingdom to null or empty name");
        GroupRenameEvent event = new GroupRenameEvent(this, newName, player);

        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        KingdomsDataCenter.get().getKingdomManager().rename(this, newName);
        this.setName(newName);
        return event;
    }

    /**
     * Works out this kingdom's relation toward another. Null gives NEUTRAL and the same id gives
     * SELF. Kingdoms in the same nation are NATION, unless prioritizing kingdom relations is
     * enabled and a stored relation exists, in which case that relation wins. Otherwise the stored
     * relation is used, or NEUTRAL if none is stored.
     */
    public @NonNull KingdomRelation getRelationWith(@Nullable Kingdom kingdom) {
        if (kingdom == null) return KingdomRelation.NEUTRAL;
        if (id.equals(kingdom.id)) return KingdomRelation.SELF;

        KingdomRelation relation;
        if (nationId != null && nationId.equals(kingdom.nationId)) {
            if (KingdomsConfig.Relations.PRIORITIZE_KINGDOM_RELATIONS.getManager().getBoolean())
                if ((relation = relations.get(kingdom.id)) != null)
                    return relation;
            return KingdomRelation.NATION;
        }

        if ((relation = relations.get(kingdom.id)) == null)
            return KingdomRelation.NEUTRAL;

        return relation;
    }

    /**
     * Passing a null disband action disbands without running any extra action.
     */
    @Override
    public KingdomDisbandEvent disband(GroupDisband.@Nullable Reason reason) {
        return disband(reason, null);
    }

    /**
     * Disbands the kingdom. The event is only called when a reason is given, so a null reason
     * cannot be cancelled. After that the action runs, the nation is disbanded if this is its
     * capital or otherwise loses this member, members leave silently, lands are unclaimed, other
     * kingdoms forget their relation to this one, and the manager deletes it.
     */
    @Override
    public KingdomDisbandEvent disband(GroupDisband.@Nullable Reason reason, @Nullable Runnable disbandAction) {
        // Call the disband event and check if the event was cancelled or not
        KingdomDisbandEvent event = new KingdomDisbandEvent(this, reason);
        if (reason != null)
            Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        if (disbandAction != null)
            disbandAction.run();

        Nation nation = getNation();
        if (nation != null) {
            if (nation.getCapitalId().equals(id))
                nation.disband(reason);
            else nation.unsafeGetMembers().remove(id);
        }

        // Each member leaves without events. The member set is cleared afterwards because leaving
        // does not remove the id from this set while it is being iterated.
        for (UUID member : members)
            KingdomPlayer.getKingdomPlayer(member).silentlyLeaveKingdom();
        members.clear();

        // Unclaim all lands
        for (SimpleChunkLocation claim : claimedLands) {
            Land land = claim.getLand();
            if (land != null) land.silentUnclaim();
        }
        claimedLands.clear();

        // Update all the relations for the kingdom
        for (Map.Entry<UUID, KingdomRelation> entry : relations.entrySet()) {
            Kingdom relation = Kingdom.getKingdom(entry.getKey());
            if (relation != null) {
                relation.relations.remove(id);
            }
        }

        KingdomManager kingdomManager = KingdomsDataCenter.get().getKingdomManager();
        kingdomManager.delete(this);
        return event;
    }

    /**
     * The attribute decides, from this kingdom and the other, whether the attribute applies.
     */
    public boolean hasAttribute(@Nullable Kingdom other, RelationAttribute attribute) {
        return attribute.hasAttribute(this, other);
    }

    public @Nullable KingdomPlayer getKing() {
        return this.owner == null ? null : KingdomPlayer.getKingdomPlayer(this.owner);
    }

    /**
     * Hands the crown to another player. Passing the current king throws. When a reason is given
     * the event is called and may cancel or swap the new king. The new king is raised to the
     * highest rank in this kingdom and its nation, the old king, if still ranked, is demoted in
     * both, and only then does owner change.
     */
    public KingdomKingChangeEvent setKing(@NonNull KingdomPlayer newKing, KingdomKingChangeEvent.@Nullable Reason reason) {
        Objects.requireNonNull(newKing, "Cannot set a null player as a king");
        if (newKing.getId().equals(this.owner))
            throw new IllegalArgumentException(newKing + " is already the king of " + this);

        KingdomKingChangeEvent event = new KingdomKingChangeEvent(this, newKing, reason);
        if (reason != null)
            Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        Nation nation = getNation();
        KingdomPlayer oldKing = getKing();
        newKing = event.getNewKing();

        // Change the ranks of the old king and the new king
        PlayerRankChangeContext context = new PlayerRankChangeContext(this, RankIdentifier.highestRank());
        context.setByPlayer(oldKing);
        // Ignore hierarchies because it's caused by the king
        context.setIgnoreChecks(true);
        // Rank events fired by these changes are cancelled, and setIgnoreChecks skips hierarchy
        // checks, so the transfer cannot be blocked by rank rules.
        context.setEventModifier(rankEvent -> rankEvent.setCancelled(true));
        newKing.changeRank(context);

        if (nation != null) {
            context.setGroup(nation);
            newKing.changeRank(context);
        }

        if (oldKing != null && oldKing.hasKingdom() && oldKing.getRank() != null) {
            // The shared context was last pointed at the nation for the new king, so it is pointed
            // back at this kingdom before demoting the old king.
            context.setGroup(this);
            context.setNewRank(RankIdentifier.demote());
            oldKing.changeRank(context);

            if (nation != null) {
                context.setGroup(nation);
                oldKing.changeRank(context);
            }
        }

        this.owner = newKing.getId();
        return event;
    }

    /**
     * Filters the list from getLands, so stale chunks are also pruned here, and keeps only lands
     * currently being invaded.
     */
    public @NonNull List<Land> getLandsUnderAttack() {
        List<Land> lands = this.getLands();
        for (Iterator<Land> landIterator = lands.iterator(); landIterator.hasNext(); ) {
            Land land = landIterator.next();
            if (!land.isBeingInvaded()) {
                landIterator.remove();
            }
        }
        return lands;
    }

    /**
     * Unlike isUnderAttack, this walks claimedLands directly and does not prune stale chunks.
     */
    public boolean isBeingInvaded() {
        for (SimpleChunkLocation location : claimedLands) {
            Land land = location.getLand();
            if (land.isBeingInvaded()) return true;
        }
        return false;
    }

    /**
     * Renames the rank node in the rank map, then moves every member who held the old node onto
     * the new one without rank events.
     */
    @Override
    public void updateRankNode(@NonNull String node, @NonNull String newNode) {
        this.ranks.updateNode(node, newNode);
        // Update all players of the kingdom who had the old node
        for (KingdomPlayer player : getKingdomPlayers())
            if (node.equals(player.getRankNode()))
                player.unsafeSetRank(newNode);
    }

    /**
     * Maps each member to the invasion they are running. Members with no current invasion are left
     * out.
     */
    public @NonNull Map<KingdomPlayer, Invasion> getInvasions() {
        Map<KingdomPlayer, Invasion> invasions = new HashMap<>();
        // Only players of the kingdom are checked for invasions
        for (KingdomPlayer player : getKingdomPlayers()) {
            Invasion invasion = player.getInvasion();
            if (invasion != null) {
                invasions.put(player, invasion);
            }
        }
        return invasions;
    }

    public boolean isInvading() {
        return getKingdomPlayers().stream().anyMatch(KingdomPlayer::isInvading);
    }

    /**
     * Leaves the current nation after NationLeaveEvent passes. If the kingdom has no nation, a
     * NullPointerException is thrown before the event is built. The nation's member set and this
     * kingdom's nation id are both cleared, so the two stay in step.
     */
    public NationLeaveEvent leaveNation(LeaveReason reason) {
        Nation nation = getNation();
        Objects.requireNonNull(nation, "Kingdom is not in a nation to leave");

        NationLeaveEvent event = new NationLeaveEvent(this, nation, reason);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        nation.unsafeGetMembers().remove(this.id);
        this.nationId = null;
        return event;
    }

    @Override
    public String toString() {
        return "Kingdom[ID: " + id + ", Name: " + name + ']';
    }

    /**
     * Goes through getLands, so it prunes stale chunks as it checks, and returns on the first land
     * under invasion.
     */
    public boolean isUnderAttack() {
        for (Land land : getLands())
            if (land.isBeingInvaded())
                return true;

        return false;
    }

    /**
     * A location equal to the current home gives a cancelled event that is never called. Otherwise
     * the home becomes the event's new location, which a listener may have changed or set to null.
     */
    @Override
    public @NonNull KingdomSetHomeEvent setHome(Location location, @Nullable KingdomPlayer setBy) {
        KingdomSetHomeEvent event = new KingdomSetHomeEvent(this, location, setBy);

        if (Objects.equals(this.home, location)) {
            event.setCancelled(true);
            return event;
        }

        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) this.home = event.getNewLocation();

        return event;
    }

    public @Nullable String getLore() {
        return lore;
    }

    /**
     * Setting the same lore, including null to null, gives a cancelled event that is never called.
     * Otherwise the lore stored is the one the event holds after listeners run.
     */
    public KingdomLoreChangeEvent setLore(@Nullable String newLore, KingdomPlayer by) {
        KingdomLoreChangeEvent event = new KingdomLoreChangeEvent(this, newLore, by);

        if (Objects.equals(lore, newLore)) {
            event.setCancelled(true);
            return event;
        }

        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        this.lore = event.getNewLore();
        return event;
    }

    /**
     * Both flags are read from the shared flags map, with pacifism under the general group
     * namespace and privacy under the kingdom namespace.
     */
    public boolean isPacifist() {
        return flags.get(DefaultDataFlags.Groups.PACIFIST);
    }

    public boolean isPrivate() {
        return flags.get(DefaultDataFlags.Kingdoms.PRIVATE);
    }

    public void setPrivate(boolean state) {
        flags.put(DefaultDataFlags.Kingdoms.PRIVATE, state);
    }

    public KingdomPacifismStateChangeEvent setPacifist(boolean state) {
        return setPacifist(state, null, null);
    }

    /**
     * The optional caller context sees the event first and may silence it. A silenced event
     * returns at once without being called or changing the flag. Unlike most setters here, this
     * one calls the event through the server event handler and does not check whether the state is
     * already the same.
     */
    public KingdomPacifismStateChangeEvent setPacifist(boolean state, KingdomPlayer setBy, KingdomsEventCallerContext<KingdomPacifismStateChangeEvent> eventContext) {
        KingdomPacifismStateChangeEvent event = new KingdomPacifismStateChangeEvent(this, state, setBy);
        if (eventContext != null) eventContext.precall(event);
        if (event.isSilenced()) return event;

        Kingdoms.getServerX().getEventHandler().callEvent(event);
        if (event.isCancelled()) return event;

        flags.put(DefaultDataFlags.Groups.PACIFIST, state);
        return event;
    }

    /**
     * The getters return the live maps, so writing to them changes the kingdom's upgrade levels
     * directly.
     */
    public @NonNull NamespacedMap<Integer> getMiscUpgrades() {
        return miscUpgrades;
    }

    public void setMiscUpgrades(@NonNull NamespacedMap<Integer> miscUpgrades) {
        this.miscUpgrades = Objects.requireNonNull(miscUpgrades, "Misc upgrades cannot be null");
    }

    public @NonNull NamespacedMap<Integer> getPowerups() {
        return powerups;
    }

    public void setPowerups(NamespacedMap<Integer> powerups) {
        this.powerups = Objects.requireNonNull(powerups, "Powerups cannot be null");
    }

    public @NonNull NamespacedMap<Integer> getChampionUpgrades() {
        return championUpgrades;
    }

    public void setChampionUpgrades(@NonNull NamespacedMap<Integer> championUpgrades) {
        this.championUpgrades = Objects.requireNonNull(championUpgrades, "Champion upgrades cannot be null");
    }

    /**
     * Picks the map by the upgrade's runtime type, checking champion, then misc, then powerup. A
     * missing entry gives 0, and any other upgrade type throws.
     */
    public int getUpgradeLevel(@NonNull KingdomUpgrade upgrade) {
        if (upgrade instanceof ChampionUpgrade) {
            return championUpgrades.getOrDefault(upgrade.getNamespace(), 0);
        } else if (upgrade instanceof MiscUpgrade) {
            return miscUpgrades.getOrDefault(upgrade.getNamespace(), 0);
        } else if (upgrade instanceof Powerup) {
            return powerups.getOrDefault(upgrade.getNamespace(), 0);
        } else {
            throw new IllegalArgumentException("Unknown upgrade type: " + upgrade);
        }
    }

    /**
     * Evaluates the upgrade's cost with this kingdom as context and the current level bound to
     * "lvl", so the cost refers to the step up from that level. The result is truncated to a long.
     */
    public long getUpgradeCost(@NonNull KingdomUpgrade upgrade) {
        return (long) upgrade.getUpgradeCost(new PlaceholderContextBuilder().withContext(this).raw("lvl", getUpgradeLevel(upgrade)));
    }

    /**
     * Writes the level into the map that matches the upgrade's type, in the same order as
     * getUpgradeLevel, without checking the level's range. An unknown type throws
     * UnsupportedOperationException instead of the IllegalArgumentException the getter uses.
     */
    public void setUpgradeLevel(@NonNull KingdomUpgrade upgrade, int level) {
        Objects.requireNonNull(upgrade, "Cannot upgrade null upgrade type");
        if (upgrade instanceof ChampionUpgrade) {
            championUpgrades.put(upgrade.getNamespace(), level);
        } else if (upgrade instanceof MiscUpgrade) {
            miscUpgrades.put(upgrade.getNamespace(), level);
        } else if (upgrade instanceof Powerup) {
            powerups.put(upgrade.getNamespace(), level);
        } else {
            throw new UnsupportedOperationException("Unknown kingdom upgrade: " + upgrade + " (" + upgrade.getClass().getName() + ')');
        }
    }

    /**
     * Runs the configured strength-comparison condition, with this kingdom as the main context and
     * the other kingdom as "other".
     */
    public boolean isStrongerThan(Kingdom other) {
        // Is the power of this kingdom higher than the power of the "other"?
        return ConditionProcessor.process(KingdomsConfig.Invasions.STRENGTH_COMPARISON.getManager().getCondition(), new PlaceholderContextBuilder().withContext(this).other(other));
    }

    /**
     * Finds this kingdom's champion settings under the "champions" section. If championType has no
     * section, the configured "default" type is used, provided it is non-blank and has a section
     * of its own; otherwise this throws. When the default is used, championType is overwritten
     * with it, so later calls find the section directly.
     */
    @ApiStatus.Internal
    public ConfigAccessor findChampionSection() {
        ConfigAccessor accessor = Objects.requireNonNull(KingdomsConfig.CHAMPION_UPGRADES.accessor().noDefault().gotoSection("champions"), "'champions' section not found in champion-upgrades.yml");
        ConfigAccessor typeSection;

        if ((typeSection = accessor.gotoSection(championType)) == null) {
            String defaultChampion;
            // Use default champion rather
            if (Strings.isNullOrBlank(defaultChampion = accessor.getString("default")) || accessor.gotoSection(defaultChampion) == null)
                throw new IllegalArgumentException("Unknown default champion type: " + defaultChampion);
            KLogger.debug(KingdomsDebug.CHAMPION_UNKNOWN$TYPES, () ->
                    "Couldn't find default champion type '" + championType + "' for kingdom " + getName() + " reverting back to '" + defaultChampion + '\'');

            setChampionType(defaultChampion);
            return Objects.requireNonNull(accessor.gotoSection(defaultChampion), () -> "The default champion type not found in champion-upgrades.yml: " + defaultChampion);
        }

        return typeSection;
    }

    /**
     * Spawns this kingdom's champion at the location from the "base" settings, with the equipment
     * level as its forced level. A builder registered as a custom kingdoms entity keeps its own
     * settings. Otherwise the level's equipment section, health scaling and strength and speed
     * effects are applied to the creature.
     */
    public @NonNull Creature spawnChampion(org.bukkit.@NonNull Location location) {
        ConfigSection section = this.findChampionSection().getSection();
        int equipmentLevel = this.getUpgradeLevel(StandardChampionUpgrade.EQUIPMENT);

        KingdomEntityBuilder builder;
        Creature creature = (Creature) (builder = new KingdomEntityBuilder().location(location).settings(section.getSection("base")).context(new MessagePlaceholderProvider().withContext(this))
                .entityType("champion of " + this.name).forceLevel(equipmentLevel).throwIfNull().delayedRegistry()).spawn();

        // If the entity was registered as a custom kingdoms entity; its settings will overwrite all the following options
        if (!builder.isCustom()) {
            // Equipment level
            ConfigSection levelSection = null;
            // Level 0 has no equipment section, and a level with no matching "levels" entry is
            // skipped without error.
            if (equipmentLevel > 0 && (levelSection = section.getSection("levels", String.valueOf(equipmentLevel)).getSection()) != null)
                XEntity.edit(creature, levelSection.toBukkitConfigurationSection());

            double health = StandardChampionUpgrade.HEALTH.getScaling(this);
            // The max-health attribute is set before the current health, so a health above the old
            // maximum is accepted.
            creature.getAttribute(XAttribute.MAX_HEALTH.get()).setBaseValue(health);

            try {
                creature.setHealth(health);
            } catch (IllegalArgumentException ex) {
                // Bukkit rejects health outside the server's allowed range. This is logged with
                // guidance on the spigot.yml limit and then rethrown, so spawning still fails.
                if (ex.getMessage().contains("must be between"))
                    KLogger.error("Mob healths must be between 0 and 2048, the value you used for the champion is " + health + ". " +
                            "If you wish to use higher values, you must change 'settings -> attribute -> maxHealth -> max' " +
                            "in spigot.yml to a higher value.");
                throw ex;
            }

            int strengthLevel = this.getUpgradeLevel(StandardChampionUpgrade.STRENGTH);
            if (strengthLevel > 0)
                XPotion.STRENGTH.buildPotionEffect(2000, strengthLevel).apply(creature);

            int speedLevel = this.getUpgradeLevel(StandardChampionUpgrade.SPEED);
            // The amplifier is zero-based, so a speed scaling of 3.0 gives amplifier 2, which
            // shows as Speed III, with the longest possible duration.
            if (speedLevel > 0)
                XPotion.SPEED.buildPotionEffect(Integer.MAX_VALUE, (int) (StandardChampionUpgrade.SPEED.getScaling(this) - 1d)).apply(creature);
        }

        return creature;
    }

    public @NonNull KingdomsInventory getNexusChest() {
        return nexusChest;
    }

    public void setNexusChest(@NonNull KingdomsInventory nexusChest) {
        this.nexusChest = nexusChest;
    }

    public long getLastInvasion() {
        return lastInvasion;
    }

    public void setLastInvasion(long lastInvasion) {
        this.lastInvasion = lastInvasion;
    }

    public @Nullable UUID getNationId() {
        return nationId;
    }

    /**
     * Resolves the nation by id. If the id points to a nation that no longer exists, the id is
     * cleared after a console message and null is returned, so later calls give null without the
     * message.
     */
    @Override
    public @Nullable Nation getNation() {
        if (nationId == null) return null;
        Nation nation;
        if ((nation = Nation.getNation(nationId)) == null) {
            MessageHandler.sendConsolePluginMessage("&4Invalid nation data for &e" + name + " (" + id + ") &4kingdom. Removing data...");
            nationId = null;
            return null;
        }

        return nation;
    }

    /**
     * Only sets the id. The nation's member set is not touched, unlike joinNation and leaveNation.
     */
    @ApiStatus.Internal
    public void setNation(@Nullable UUID nation) {
        this.nationId = nation;
    }

    /**
     * Evaluates the kingdom tax scaling equation with "pacifism_factor" bound to the configured
     * pacifism factor for pacifist kingdoms, and to 0 otherwise.
     */
    @Override
    public double calculateTax() {
        String equation = KingdomsConfig.TAX_KINGDOMS_SCALING.getString();
        double factor = isPacifist() ? MathUtils.eval(KingdomsConfig.TAX_KINGDOMS_PACIFISM_FACTOR.getString(), this) : 0d;
        return MathUtils.eval(equation, this, "pacifism_factor", factor, "pacifism_factor", factor);
    }

    /**
     * Works out what a member owes from their current balance. It is 0 without a bank service. A
     * MAIN tax set on the kingdom is evaluated with the player and "money" as context. Otherwise
     * the configured default member equation is used, and any error there is logged and gives 0.
     */
    public double getTax(@NonNull OfflinePlayer player) {
        if (!ServiceHandler.bankServiceAvailable()) return 0d;

        double balance = ServiceVault.getMoney(player);
        MathExpression tax;
        if ((tax = this.getTax(DefaultTaxes.MAIN)) != null) {
            return MathUtils.eval(
                tax,
                new PlaceholderContextBuilder().withContext(player).raw("money", balance)
            );
        }

        String equation = KingdomsConfig.TAX_KINGDOMS_MEMBERS_DEFAULT_EQUATION.getString();
        try {
            return MathUtils.eval(equation, player, "money", balance, "money", balance);
        } catch (Exception ex) {
            MessageHandler.sendConsolePluginMessage("&cCould not use the default tax equation to get tax for &e" + player.getName()
                    + " (" + player.getUniqueId() + ")  " + "&cin kingdom &e" + this.name + " (" + this.id + "):");
            ex.printStackTrace();
            return 0d;
        }
    }

    /**
     * Collects one member's tax into the bank. The pair holds whether the full tax was paid and
     * the amount actually taken. A zero tax counts as paid with 0 taken. A player who cannot cover
     * the tax loses their whole balance, which goes into the bank without the limit check, and the
     * pair reports false.
     */
    public @NonNull Pair<Boolean, Double> payTaxes(@NonNull OfflinePlayer player) {
        double requiredPayment = getTax(player);

        if (requiredPayment == 0.0d) {
            return Pair.of(true, 0.0);
        }

        double balance = ServiceVault.getMoney(player);
        // With a tax of 100 and a balance of 60, 60 is moved and the result is (false, 60).
        if (balance - requiredPayment < 0.0) {
            bank.add(balance);
            ServiceVault.withdraw(player, balance);
            return Pair.of(false, balance);
        }

        // Depositing more than the limit set by the bank limit option in config.yml
        double maxBalance = KingdomsConfig.ECONOMY_BANK_LIMIT_KINGDOMS.getDouble();
        if (this.bank.get() + requiredPayment > maxBalance) {
            // The payment is capped at the room left under the bank limit. For example, with a
            // limit of 1000, a bank of 950 and a tax of 100, the player pays 50. If the bank is
            // already over the limit, this amount is zero.
            requiredPayment = Math.max(0d, maxBalance - this.bank.get());
        }

        // Withdraw tax payments from player's balance
        this.bank.add(requiredPayment);
        // The bank is credited before the player is withdrawn, and the returned amount is the
        // possibly capped payment, so it can be less than the tax while still counted as paid.
        ServiceVault.withdraw(player, requiredPayment);

        return Pair.of(true, requiredPayment);
    }

    /**
     * Two kingdoms without nations do not count as being in the same nation.
     */
    public boolean isInSameNationAs(@Nullable Kingdom other) {
        return nationId != null && other != null && other.nationId != null && FastUUID.equals(nationId, other.nationId);
    }

    /**
     * Joins a nation after NationJoinEvent passes. Any current nation first loses this kingdom
     * from its member set. The nation-since statistic is recorded, then the id and the new
     * nation's member set are updated together.
     */
    public NationJoinEvent joinNation(@NonNull Nation nation, KingdomPlayer by) {
        NationJoinEvent event = new NationJoinEvent(nation, this, by);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        if (hasNation()) {
            // Leave the nation if joining a nation while being a member of a nation
            Nation oldNation = getNation();
            oldNation.unsafeGetMembers().remove(id);
        }
        DefaultStats.Kingdom.setNationSince(this);
        this.nationId = nation.getId();
        nation.unsafeGetMembers().add(id);

        return event;
    }

    public @NonNull Map<UUID, KingdomInvite> getNationInvites() {
        return nationInvites;
    }

    public void setNationInvites(@NonNull Map<UUID, KingdomInvite> nationInvites) {
        this.nationInvites = nationInvites;
    }

    public int getMaxLandsModifier() {
        return maxLandsModifier;
    }

    public void setMaxLandsModifier(int maxLandsModifier) {
        this.maxLandsModifier = maxLandsModifier;
    }

    /**
     * Running findChampionSection first means the type returned has a config section, since a
     * missing type is replaced by the default and a missing default throws. unsafeGetChampionType
     * skips this check.
     */
    public @NonNull String getChampionType() {
        // findChampionSection() throws exceptions in case there was an error
        this.findChampionSection();
        return this.championType;
    }

    @ApiStatus.Internal
    public @NonNull String unsafeGetChampionType() {
        return championType;
    }

    public void setChampionType(@NonNull String championType) {
        this.championType = Objects.requireNonNull(championType, "Champion type cannot be null");
    }

    /**
     * Sums the power of every valid member, so this also repairs membership as getKingdomPlayers
     * does.
     */
    public double getPower() {
        double total = 0;
        for (KingdomPlayer player : getKingdomPlayers())
            total += player.getPower();

        return total;
    }

    /**
     * Compares total member power with the default-world claim limit. For example, power 20 and a
     * limit of 25 means the kingdom can be overclaimed.
     */
    public boolean canBeOverclaimed() {
        return this.getPower() < getMaxClaims();
    }

    /**
     * Removes challenges older than the configured duration and returns the live map. An entry is
     * kept while its start time lies in the future. With a duration of 60000 ms, a challenge that
     * started 90000 ms ago is removed and one that started 30000 ms ago stays.
     */
    public Map<UUID, Long> getChallenges() {
        if (challenges.isEmpty()) return challenges;

        long duration = KingdomsConfig.Invasions.CHALLENGES_DURATION.getManager().getTimeMillis();
        for (Iterator<Long> longIterator = challenges.values().iterator(); longIterator.hasNext(); ) {
            long challengedAt = longIterator.next();
            long time;
            if ((time = System.currentTimeMillis()) >= challengedAt && time - challengedAt > duration)
                longIterator.remove();
        }
        return challenges;
    }

    /**
     * Null is rejected, and the map passed in is stored as is, not copied.
     */
    public void setChallenges(Map<UUID, Long> challenges) {
        this.challenges = Objects.requireNonNull(challenges);
    }

    @Override
    public @NonNull Kingdom getKingdom() {
        return this;
    }

    @Override
    public @Nullable Group getGroup() {
        return this;
    }

    /**
     * Returns the shared handler used to store and load kingdom data.
     */
    @Override
    protected DataHandler<Kingdom> getDataHandler() {
        return DataHandlerKingdom.INSTANCE;
    }
}

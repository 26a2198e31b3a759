package org.renvaro.constants.group;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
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
import org.jetbrains.annotations.Unmodifiable;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.constants.base.KeyedKingdomsObject;
import org.renvaro.constants.economy.Balance;
import org.renvaro.constants.group.flag.GroupBanner;
import org.renvaro.constants.group.model.BookChapter;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest;
import org.renvaro.constants.group.model.relationships.RelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.mails.Mail;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespacedFlags;
import org.renvaro.constants.namespace.NamespacedMap;
import org.renvaro.constants.namespaces.DefaultDataFlags;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.RankMap;
import org.renvaro.constants.stats.Statistics;
import org.renvaro.constants.themes.ThemeContainer;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.data.handlers.abstraction.DataHandler;
import org.renvaro.data.managers.TopData;
import org.renvaro.data.managers.base.KeyedDataManager;
import org.renvaro.events.KingdomsEventCallerContext;
import org.renvaro.events.general.GroupBannerChangeEvent;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.events.general.GroupHiddenStateChangeEvent;
import org.renvaro.events.general.GroupRenameEvent;
import org.renvaro.events.general.GroupRenameTagEvent;
import org.renvaro.events.general.LocationChangeEvent;
import org.renvaro.events.general.upgrade.UpgradeEvent;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.events.lands.NexusMoveEvent;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.server.location.Location;
import org.renvaro.utils.compilers.expressions.MathExpression;

/**
 * What kingdoms and nations share: an owner (a kingdom's king, a nation's capital kingdom), members,
 * ranks, relations with the other groups of the same kind, a bank and resource points, a shield,
 * a home and a nexus, banners, colors, taxes and flags.
 */
public abstract class Group extends KeyedKingdomsObject<UUID> implements GroupOperator, ThemeContainer {
    /**
     * Neither constructor takes it, so it starts at 0 for every new or loaded group.
     */
    private int bankruptcy;
    protected final @NonNull UUID id;
    protected @Nullable UUID owner;
    protected @NonNull String name;
    protected @Nullable String tag;
    protected int level;
    protected @NonNull NamespacedMap<MathExpression> taxes;
    protected @NonNull RankMap ranks;
    protected final @NonNull Balance resourcePoints;
    protected final long since;
    protected final @NonNull Balance bank;
    protected @NonNull NamespacedFlags flags;
    protected @NonNull Shield shield;
    protected @Nullable SimpleLocation nexus;
    protected @Nullable Location home;
    protected @Nullable GroupBanner flag;
    protected @Nullable GroupBanner banner;
    protected @NonNull NamespacedMap<Color> colors;
    protected final @NonNull Set<UUID> members;
    protected final @NonNull Map<String, BookChapter> book;
    protected final @NonNull Map<UUID, KingdomRelation> relations;
    protected final @NonNull Map<UUID, KingdomRelationshipRequest> relationshipRequests;
    /**
     * Holds an entry for every KingdomRelation once either constructor has run.
     */
    protected final @NonNull Map<KingdomRelation, Set<RelationAttribute>> attributes;
    protected final @NonNull Set<UUID> mailIds;

    /**
     * A new group, with the default ranks, no member, no relation, empty balances and no shield.
     */
    protected Group(@NonNull UUID id, @Nullable UUID owner, @NonNull String name) {
        // The annotations don't stop null at run time; these checks do.
        this.id = Objects.requireNonNull(id, "Group ID cannot be null");
        this.owner = owner;
        this.name = Objects.requireNonNull(name, "Group name cannot be null");
        // New groups start at level 1.
        this.level = 1;
        this.taxes = new NamespacedMap<>();
        this.ranks = Rank.copyDefaults(this);
        this.resourcePoints = new Balance();
        // Creation time in epoch milliseconds.
        this.since = System.currentTimeMillis();
        this.bank = new Balance();
        this.flags = new NamespacedFlags();
        this.shield = new Shield();
        this.colors = new NamespacedMap<>();
        this.members = new HashSet<>();
        this.book = new HashMap<>();
        this.relations = new HashMap<>();
        this.relationshipRequests = new HashMap<>();
        this.attributes = new HashMap<>();
        // Each relation starts with its own default attributes.
        for (KingdomRelation relation : KingdomRelation.VALUES)
            this.attributes.put(relation, relation.getDefaultAttributes());
        this.mailIds = new HashSet<>();
    }

    /**
     * A group loaded from its saved data.
     *
     * @param resourcePoints the group's resource points (the data handlers pass them 8th).
     * @param bank           the group's money (the data handlers pass it 10th).
     * @param nexus          the block of the group's nexus.
     * @param home           where members teleport to with the home command.
     * @param flag           the banner shown on maps.
     * @param banner         the banner shown on the nexus.
     * @param mailIds        the ids of the group's mails.
     */
    protected Group(@NonNull UUID id, @Nullable UUID owner, @NonNull String name, @Nullable String tag, int level,
                    @Nullable NamespacedMap<MathExpression> taxes, @NonNull RankMap ranks, @NonNull Balance resourcePoints,
                    long since, @NonNull Balance bank, @NonNull NamespacedFlags flags, @NonNull Statistics statistics,
                    @NonNull Shield shield, @Nullable SimpleLocation nexus, @Nullable Location home,
                    @Nullable GroupBanner flag, @Nullable GroupBanner banner, @Nullable NamespacedMap<Color> colors,
                    @NonNull Set<UUID> members, @NonNull Map<String, BookChapter> book,
                    @NonNull Map<UUID, KingdomRelation> relations,
                    @NonNull Map<UUID, KingdomRelationshipRequest> relationshipRequests,
                    @NonNull Map<KingdomRelation, Set<RelationAttribute>> attributes, @NonNull Set<UUID> mailIds) {
        this.id = Objects.requireNonNull(id, "Group ID cannot be null");
        this.owner = owner;
        this.name = Objects.requireNonNull(name, "Group name cannot be null");
        this.tag = tag;
        this.level = level;
        // Null taxes and colors become empty maps; every other collection must be given.
        this.taxes = taxes == null ? new NamespacedMap<>() : taxes;
        this.ranks = Objects.requireNonNull(ranks, "Group ranks cannot be null");
        this.resourcePoints = Objects.requireNonNull(resourcePoints, "Group resource points cannot be null");
        this.since = since;
        this.bank = Objects.requireNonNull(bank, "Group bank cannot be null");
        this.flags = Objects.requireNonNull(flags, "Group flags cannot be null");
        // Goes through setStatistics, so null statistics fail with its message.
        setStatistics(statistics);
        this.shield = Objects.requireNonNull(shield, "Group shield cannot be null");
        this.nexus = nexus;
        this.home = home;
        this.flag = flag;
        this.banner = banner;
        this.colors = colors == null ? new NamespacedMap<>() : colors;
        // The given collections are kept, not copied, so the data handler's objects become the
        // group's own.
        this.members = Objects.requireNonNull(members, "Group members cannot be null");
        this.book = Objects.requireNonNull(book, "Group book cannot be null");
        this.relations = Objects.requireNonNull(relations, "Group relations cannot be null");
        this.relationshipRequests = Objects.requireNonNull(relationshipRequests, "Group relationship requests cannot be null");
        // The attributes map must be changeable, since missing relations are added to it below.
        this.attributes = Objects.requireNonNull(attributes, "Group relation attributes cannot be null");
        // Relations with no saved attributes grant none
        for (KingdomRelation relation : KingdomRelation.VALUES)
            this.attributes.computeIfAbsent(relation, k -> new HashSet<>());
        // The set must be changeable, since getMails removes ids from it.
        this.mailIds = Objects.requireNonNull(mailIds, "Group mails cannot be null");
    }

    /** How many members it can have. */
    public abstract int getMaxMembers();

    /** The tax the group itself pays each tax period. */
    public abstract double calculateTax();

    /**
     * Gives a rank a new node, for the rank and for the members who hold it.
     */
    public abstract void updateRankNode(@NonNull String oldNode, @NonNull String newNode);

    public abstract @NonNull List<Player> getOnlineMembers();

    public abstract @NonNull List<OfflinePlayer> getPlayerMembers();

    public abstract @NonNull List<KingdomPlayer> getKingdomPlayers();

    /**
     * Disbands the group.
     *
     * @param reason         why; null to disband without an event.
     * @param beforeDeletion run once the event passed, before anything is removed.
     */
    public abstract GroupDisband disband(GroupDisband.@Nullable Reason reason, @Nullable Runnable beforeDeletion);

    public GroupDisband disband(GroupDisband.@Nullable Reason reason) {
        // A null reason still disbands without an event.
        return disband(reason, null);
    }

    /** The nation of the group: a kingdom's nation, or the nation itself. */
    public abstract @Nullable Nation getNation();

    /** Saves and loads the group. */
    protected abstract DataHandler<? extends Group> getDataHandler();

    /**
     * Renames the group after a {@link GroupRenameEvent} that wasn't cancelled.
     */
    public abstract GroupRenameEvent rename(@NonNull String newName, @Nullable KingdomPlayer player);

    /**
     * Moves (or with null, removes) the home after an event that wasn't cancelled.
     */
    public abstract LocationChangeEvent setHome(@Nullable Location home, @Nullable KingdomPlayer player);

    /**
     * Places the group's nexus at the location, or moves it there, after a {@link NexusMoveEvent} that wasn't
     * cancelled.
     */
    public abstract NexusMoveEvent placeOrMoveNexus(@NonNull Location location, @Nullable KingdomPlayer player);

    /**
     * Places a nexus building of the given structure style at the location for this group and removes the
     * building of the old nexus.
     *
     * @param style        the structure style of the nexus ({@code nexus} or {@code national-nexus}).
     * @param eventContext prepares the event before it's called; a silenced event isn't called.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected NexusMoveEvent abstractPlaceOrMoveNexus(@NonNull String style, @NonNull Location location, @Nullable KingdomPlayer player,
                                                      @Nullable KingdomsEventCallerContext<NexusMoveEvent> eventContext) {
        Objects.requireNonNull(location, "Cannot place the nexus at a null location");
        // An unknown style fails here, before anything is built or an event is called.
        KingdomBuildingStyle nexusStyle = Objects.requireNonNull(StructureRegistry.get().getStyle(style), () -> "Unknown nexus style: " + style);
        SimpleLocation to = SimpleLocation.of(location);
        // The structure is built before the event so listeners can see it; it's placed only if the
        // event isn't cancelled.
        Structure structure = (Structure) nexusStyle.getType().build(new KingdomItemBuilder(nexusStyle, to, player));

        // nexus is still the old location here, or null if the group had none.
        NexusMoveEvent event = new NexusMoveEvent(this, player, nexus, to, structure);
        // The context runs first so it can silence or cancel the event; a silenced event skips the
        // listeners, but its cancelled state is still checked below.
        if (eventContext != null) eventContext.precall(event);
        if (!event.isSilenced()) Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        // The old nexus building is removed first; if its land or structure is gone, only the new
        // one is placed.
        if (nexus != null) {
            Land oldLand = Land.getLand(nexus);
            if (oldLand != null) {
                Structure old = oldLand.getStructures().get(nexus.toBlockVector());
                if (old != null) old.remove(KingdomItemRemoveContext.DEFAULT);
            }
        }

        KingdomItemPlaceContext context = new KingdomItemPlaceContext();
        context.setPlayer(player);
        structure.place(context);
        // The field changes only after the new structure is placed.
        this.nexus = to;
        return event;
    }

    public @NonNull UUID getId() {
        return id;
    }

    @Override
    public UUID getKey() {
        return id;
    }

    @Override
    public @Nullable Group getGroup() {
        return this;
    }

    public @NonNull String getName() {
        return name;
    }

    /**
     * Changes the name without any event; renaming goes through the subclasses' rename.
     */
    protected void setName(@NonNull String name) {
        this.name = Objects.requireNonNull(name, "Group name cannot be null");
    }

    public @Nullable UUID getOwnerId() {
        return owner;
    }

    public boolean hasOwner() {
        return owner != null;
    }

    public boolean isMember(@NonNull UUID id) {
        return members.contains(id);
    }

    public @Nullable String getTag() {
        return tag;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    /**
     * Changes the tag after a {@link GroupRenameTagEvent} that wasn't cancelled.
     */
    public GroupRenameTagEvent renameTag(@Nullable String newTag, @Nullable KingdomPlayer player) {
        GroupRenameTagEvent event = new GroupRenameTagEvent(this, newTag, player);
        Bukkit.getPluginManager().callEvent(event);
        // The tag is read back from the event, so listeners may change it; null clears it.
        if (!event.isCancelled()) this.tag = event.getNewTag();
        return event;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Starts upgrading the group's nexus building to the level (the building then raises the group's level), for the
     * resource points that the nexus style asks, which admins don't pay.
     *
     * @return whether it started: false, after telling the player, if the group lacks the resource points, and false
     * if it has no nexus or the upgrade's event was cancelled.
     */
    public boolean initiateLevelChange(int newLevel, @NonNull Player player) {
        // Without a nexus, a land at it or a structure on that block, it returns false without
        // telling the player.
        Land land = nexus == null ? null : Land.getLand(nexus);
        Structure building = land == null ? null : land.getStructures().get(nexus.toBlockVector());
        if (building == null) return false;

        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        // The cost comes from the current level, not newLevel, and the cast to int drops any
        // fraction.
        int cost = (int) building.getStyle().getUpgradeCost(new MessagePlaceholderProvider().withContext(this).raw("level", level));
        // Admins skip the check and pay nothing.
        if (!kingdomPlayer.isAdmin() && !resourcePoints.has(cost)) {
            KingdomsLang.UPGRADES_MISC_NOT_ENOUGH_RESOURCEPOINTS.sendError(player, "upgrade", "nexus", "level", newLevel, "cost", cost);
            return false;
        }

        UpgradeEvent event = building.upgrade(newLevel, cost, kingdomPlayer);
        if (event.isCancelled()) return false;
        // Points are taken only once the upgrade started, never for a cancelled one.
        if (!kingdomPlayer.isAdmin()) resourcePoints.subtract(cost);
        return true;
    }

    public @NonNull Balance getBank() {
        return bank;
    }

    public @NonNull Balance getResourcePoints() {
        return resourcePoints;
    }

    /** When it was created. */
    public long getSince() {
        return since;
    }

    public @Nullable Location getHome() {
        return home;
    }

    public @Nullable SimpleLocation getNexus() {
        return nexus;
    }

    public boolean isHomePublic() {
        return flags.get(DefaultDataFlags.Groups.PUBLIC_HOME);
    }

    public void setPublicHome(boolean publicHome) {
        flags.put(DefaultDataFlags.Groups.PUBLIC_HOME, publicHome);
    }

    public boolean requiresInvite() {
        return flags.get(DefaultDataFlags.Groups.REQUIRES_INVITE);
    }

    public void setRequiresInvite(boolean requiresInvite) {
        flags.put(DefaultDataFlags.Groups.REQUIRES_INVITE, requiresInvite);
    }

    public boolean isHidden() {
        return flags.get(DefaultDataFlags.Groups.HIDDEN);
    }

    /**
     * Hides or shows the group (in lists and on maps) after an event that wasn't cancelled.
     */
    public GroupHiddenStateChangeEvent setHidden(boolean hidden, @Nullable KingdomPlayer player) {
        GroupHiddenStateChangeEvent event = new GroupHiddenStateChangeEvent(this, hidden, player);
        Bukkit.getPluginManager().callEvent(event);
        // The hidden state is read back from the event, so a listener can change it.
        if (!event.isCancelled()) flags.put(DefaultDataFlags.Groups.HIDDEN, event.isHidden());
        return event;
    }

    public boolean isPermanent() {
        return flags.get(DefaultDataFlags.Groups.PERMANENT);
    }

    /** Marks the group as permanent (see {@link #isPermanent()}) or not. */
    public void setPermanent(boolean permanent) {
        flags.put(DefaultDataFlags.Groups.PERMANENT, permanent);
    }

    public @NonNull NamespacedFlags getFlags() {
        return flags;
    }

    public @NonNull Shield getShield() {
        return shield;
    }

    public @Nullable GroupBanner getFlag() {
        return flag;
    }

    public @Nullable GroupBanner getBanner() {
        return banner;
    }

    /**
     * Changes (or with null, removes) the flag after a {@link GroupBannerChangeEvent} that wasn't cancelled.
     */
    public GroupBannerChangeEvent setFlag(@Nullable GroupBanner flag, @Nullable KingdomPlayer player) {
        // The last argument tells the flag (false) from the banner (true), as both share one event
        // type.
        GroupBannerChangeEvent event = new GroupBannerChangeEvent(this, flag, player, false);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) this.flag = event.getNewBanner();
        return event;
    }

    /**
     * Changes (or with null, removes) the banner after a {@link GroupBannerChangeEvent} that wasn't cancelled.
     */
    public GroupBannerChangeEvent setBanner(@Nullable GroupBanner banner, @Nullable KingdomPlayer player) {
        GroupBannerChangeEvent event = new GroupBannerChangeEvent(this, banner, player, true);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) this.banner = event.getNewBanner();
        return event;
    }

    /**
     * The color chosen for each theme; the same map as {@link #getThemes()}.
     */
    public @NonNull NamespacedMap<Color> getColors() {
        // Changes through either getter change the same map.
        return colors;
    }

    @Override
    public @NonNull NamespacedMap<Color> getThemes() {
        return colors;
    }

    public @NonNull NamespacedMap<MathExpression> getTaxes() {
        return taxes;
    }

    public @Nullable MathExpression getTax(@NonNull Namespace tax) {
        return taxes.get(tax);
    }

    public void setTax(@NonNull Namespace tax, @NonNull MathExpression expression) {
        taxes.put(tax, expression);
    }

    public @NonNull RankMap getRanks() {
        return ranks;
    }

    /** Replaces all the ranks, e.g. with renumbered copies when their priorities were out of order. */
    public void setRanks(@NonNull RankMap ranks) {
        this.ranks = Objects.requireNonNull(ranks, "Group ranks cannot be null");
    }

    /** The ids of the members (players of a kingdom, kingdoms of a nation). */
    @Unmodifiable
    public @NonNull Set<UUID> getMembers() {
        // A read-only view of the live set: it shows later changes but can't be changed through.
        return Collections.unmodifiableSet(members);
    }

    @ApiStatus.Internal
    public @NonNull Set<UUID> unsafeGetMembers() {
        return members;
    }

    /** The relations with other groups by their id (NEUTRAL ones aren't kept). */
    public @NonNull Map<UUID, KingdomRelation> getRelations() {
        // The live map: changing it changes only this side, while setRelationShipWith keeps both
        // groups in step.
        return relations;
    }

    @ApiStatus.Internal
    public @NonNull Map<UUID, KingdomRelation> unsafeGetRelations() {
        return relations;
    }

    /** The requests this group received, by the sender group's id. */
    public @NonNull Map<UUID, KingdomRelationshipRequest> getRelationshipRequests() {
        return relationshipRequests;
    }

    /**
     * Sets the relation on both sides at once, without any request or event, and drops the requests
     * the two groups sent each other. NEUTRAL removes the relation from both.
     */
    public void setRelationShipWith(@NonNull Group other, @NonNull KingdomRelation relation) {
        Objects.requireNonNull(other, "Cannot set relation with a null group");
        Objects.requireNonNull(relation, "Cannot set a null relation");
        // Compared by id, so a second object for the same group is refused too.
        if (other.id.equals(id)) throw new IllegalArgumentException("A group cannot have a relation with itself: " + this);
        // SELF and NATION are never stored as relations.
        if (relation == KingdomRelation.SELF || relation == KingdomRelation.NATION)
            throw new IllegalArgumentException("Relation " + relation + " cannot be set");

        // NEUTRAL is the absence of an entry, so it's stored by removing both sides.
        if (relation == KingdomRelation.NEUTRAL) {
            relations.remove(other.id);
            other.relations.remove(id);
        } else {
            relations.put(other.id, relation);
            other.relations.put(id, relation);
        }
        // Requests both ways are dropped whatever the relation, NEUTRAL included.
        relationshipRequests.remove(other.id);
        other.relationshipRequests.remove(id);
    }

    /** How many groups this one has the relation with. */
    public int countRelationships(@NonNull KingdomRelation relation) {
        int count = 0;
        // NEUTRAL counts 0 when the map holds only what setRelationShipWith put there.
        for (KingdomRelation value : relations.values())
            if (value == relation) count++;
        return count;
    }

    /** What the group grants, for each relation, to the groups it has that relation with. */
    public @NonNull Map<KingdomRelation, Set<RelationAttribute>> getAttributes() {
        return attributes;
    }

    public @NonNull Set<UUID> getMailIds() {
        return mailIds;
    }

    /**
     * The group's mails by id; the ids of mails that no longer exist are dropped.
     */
    public @NonNull Map<UUID, Mail> getMails() {
        // A LinkedHashMap keeps the order that mailIds gives, which isn't fixed for a HashSet.
        Map<UUID, Mail> mails = new LinkedHashMap<>();
        // Reading prunes: ids whose mail can't be found are removed from mailIds for good.
        mailIds.removeIf(mailId -> {
            Mail mail = Mail.getMail(mailId);
            if (mail == null) return true;
            mails.put(mailId, mail);
            return false;
        });
        return mails;
    }

    /**
     * Whether the group was disbanded or unloaded while something still holds it.
     */
    @Override
    public boolean hasObjectExpired() {
        KingdomsDataCenter center = KingdomsDataCenter.get();
        // Nations are looked up in the nation manager, every other group in the kingdom manager.
        KeyedDataManager<UUID, ? extends Group> manager = this instanceof Nation ? center.getNationManager() : center.getKingdomManager();
        // Identity, not equals: a group reloaded under the same id is a new object, so this one
        // counts as expired, as it does when peek finds nothing.
        return manager.peek(id) != this;
    }

    /** The chapters of the group's book, by name. */
    public @NonNull Map<String, BookChapter> getBook() {
        return book;
    }

    /** The group's value of the default ranking formula ({@code top.kingdoms.default} or {@code top.nations.default}). */
    public double getMight() {
        // The category follows the same Nation check as hasObjectExpired.
        return TopData.valueOf(this instanceof Nation ? "nations" : "kingdoms", TopData.DEFAULT, this);
    }

    /** How many times in a row the group could not pay its tax (0 once it pays); kept in memory only. */
    public int getBankruptcy() {
        return bankruptcy;
    }

    public void setBankruptcy(int bankruptcy) {
        this.bankruptcy = bankruptcy;
    }
}

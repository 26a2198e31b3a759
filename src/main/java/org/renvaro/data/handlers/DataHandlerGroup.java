/*
 * Writes a group's shared values into a sectionable setter under fixed keys, and reads the same
 * keys back into a GroupData holder. save and load must keep the same key names and encodings:
 * taxes as expression text, colors as ARGB ints, shield times in milliseconds, and relations and
 * attributes by enum name. Ranks and relationship requests are stored as nested sections. save
 * ends by passing the setter to DataHandlerKingdomsObject.save for the common object data.
 * isNation only decides whether load reads the tag.
 */
package org.renvaro.data.handlers;

import java.awt.Color;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.renvaro.constants.economy.Balance;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Shield;
import org.renvaro.constants.group.flag.GroupBanner;
import org.renvaro.constants.group.flag.GroupBannerRegistry;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest;
import org.renvaro.constants.group.model.relationships.RelationAttribute;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespacedFlags;
import org.renvaro.constants.namespace.NamespacedMap;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.RankMap;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.server.location.Location;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.compilers.expressions.MathExpression;

/**
 * Saves and loads what kingdoms and nations share (see {@link Group}), with their statistics, logs and metadata.
 */
public final class DataHandlerGroup {
    private DataHandlerGroup() {}

    public static void save(SectionableDataSetter setter, Group group) {
        setter.setString("name", group.getName());
        setter.setString("tag", group.getTag());
        setter.setInt("level", group.getLevel());
        // Each tax is keyed by its normalized namespace string and stored as its expression's
        // text; load compiles that text again with MathCompiler.
        setter.get("taxes").setMap(group.getTaxes(), (namespace, id, tax) -> {
            id.setString(namespace.asNormalizedString());
            id.getValueProvider().setString(tax.toString());
        });
        setter.setSimpleLocation("nexus", group.getNexus());
        setter.setLocation("home", group.getHome());
        GroupBannerRegistry.serialize(setter, "flag", group.getFlag());
        GroupBannerRegistry.serialize(setter, "banner", group.getBanner());
        // getRGB packs the alpha into the top byte, and load passes true to the Color constructor
        // so that the alpha comes back.
        setter.get("colors").setMap(group.getColors(), (namespace, id, color) -> {
            id.setString(namespace.asNormalizedString());
            id.getValueProvider().setInt(color.getRGB());
        });
        // Only the amounts are stored; load wraps each one in a new Balance.
        setter.setDouble("bank", group.getBank().get());
        setter.setDouble("resourcePoints", group.getResourcePoints().get());
        DataHandlerKingdomsObject.saveFlags(setter.get("flags"), group.getFlags());
        setter.setLong("since", group.getSince());

        // The shield's start and duration go into a section of their own, the duration in
        // milliseconds to match Duration.ofMillis in load.
        Shield shield = group.getShield();
        SectionableDataSetter shieldSection = setter.createSection("shield");
        shieldSection.setLong("start", shield.getStartTime());
        shieldSection.setLong("duration", shield.getDuration().toMillis());

        // Ranks are keyed by node, and each value is a section written by
        // DataHandlerRank.serializeRank.
        setter.get("ranks").setMap(group.getRanks().getNodedRanks(), (node, id, rank) -> {
            id.setString(node);
            DataHandlerRank.serializeRank(rank, id.getValueProvider().createSection());
        });
        // Relations are stored under the other group's UUID with the enum name; load uses valueOf,
        // which throws IllegalArgumentException for a name that KingdomRelation no longer has.
        setter.get("relations").setMap(group.unsafeGetRelations(), (other, id, relation) -> {
            id.setUUID(other);
            id.getValueProvider().setString(relation.name());
        });
        setter.get("relationshipRequests").setMap(group.getRelationshipRequests(), (other, id, request) -> {
            id.setUUID(other);
            SectionableDataSetter section = id.getValueProvider().createSection();
            section.setString("relation", request.getRelation().name());
            section.setUUID("sender", request.getSender());
            section.setLong("timestamp", request.getTimestamp());
            section.setLong("acceptTime", request.getAcceptTime());
        });
        // Each relation's attributes are stored as a collection of namespace strings.
        setter.get("attributes").setMap(group.getAttributes(), (relation, id, attributes) -> {
            id.setString(relation.name());
            id.getValueProvider().setCollection(attributes, (element, attribute) -> element.setString(attribute.getNamespace().asNormalizedString()));
        });

        // The common object data is written into the same setter, after the group's own keys.
        DataHandlerKingdomsObject.save(setter, group);
    }

    /**
     * @param isNation whether the group is a nation (nations have no tag).
     */
    public static GroupData load(SectionableDataGetter getter, boolean isNation) {
        GroupData data = new GroupData();
        data.name = getter.getString("name");
        // For a nation the tag key is not read, so the tag is null whatever value is stored.
        data.tag = isNation ? null : getter.getString("tag");
        data.level = getter.getInt("level");
        data.taxes = getter.get("taxes").asMap(new NamespacedMap<>(), (map, key, value) ->
                map.put(Namespace.fromString(key.asString()), MathCompiler.compile(value.asString())));
        // The nexus and home use the setter's own location encodings, and are read back with
        // asSimpleLocation and asLocation.
        data.nexus = getter.get("nexus").asSimpleLocation();
        data.home = getter.get("home").asLocation();
        data.flag = GroupBannerRegistry.deserialize(getter.get("flag").asSection());
        data.banner = GroupBannerRegistry.deserialize(getter.get("banner").asSection());
        data.colors = getter.get("colors").asMap(new NamespacedMap<>(), (map, key, value) ->
                map.put(Namespace.fromString(key.asString()), new Color(value.asInt(), true)));
        data.bank = new Balance(getter.getDouble("bank"));
        data.resourcePoints = new Balance(getter.getDouble("resourcePoints"));
        data.flags = DataHandlerKingdomsObject.loadFlags(getter.get("flags"), new NamespacedFlags());
        data.since = getter.getLong("since");

        SectionableDataGetter shield = getter.get("shield").asSection();
        data.shield = new Shield(shield.getLong("start"), Duration.ofMillis(shield.getLong("duration")));

        // Ranks are added to the RankMap from inside the callback; the HashMap given to asMap
        // receives nothing.
        RankMap ranks = new RankMap();
        getter.get("ranks").asMap(new HashMap<String, Rank>(), (map, key, value) -> {
            String node = key.asString();
            ranks.add(DataHandlerRank.deserializeRank(node, value));
        });
        data.ranks = ranks;

        data.relations = getter.get("relations").asMap(new HashMap<>(), (map, key, value) ->
                map.put(key.asUUID(), KingdomRelation.valueOf(value.asString())));
        // A request section holds relation, sender, timestamp and acceptTime, the same four keys
        // that save writes.
        data.relationshipRequests = getter.get("relationshipRequests").asMap(new HashMap<>(), (map, key, value) -> {
            SectionableDataGetter section = value.asSection();
            map.put(key.asUUID(), new KingdomRelationshipRequest(KingdomRelation.valueOf(section.getString("relation")),
                    section.get("sender").asUUID(), section.getLong("timestamp"), section.getLong("acceptTime")));
        });
        data.attributes = getter.get("attributes").asMap(new HashMap<>(), (map, key, value) -> {
            KingdomRelation relation = KingdomRelation.valueOf(key.asString());
            map.put(relation, value.asCollection(new HashSet<>(), (set, element) -> {
                // A namespace that isn't among StandardRelationAttribute gives null and is
                // skipped, so unknown attributes are dropped on load.
                RelationAttribute attribute = findAttribute(Namespace.fromString(element.asString()));
                if (attribute != null) set.add(attribute);
            }));
        });
        return data;
    }

    /**
     * Searches the standard attributes one by one for an equal namespace, and returns null when
     * none matches.
     */
    private static RelationAttribute findAttribute(Namespace namespace) {
        for (StandardRelationAttribute attribute : StandardRelationAttribute.values())
            if (attribute.getNamespace().equals(namespace)) return attribute;
        return null;
    }

    /**
     * The shared values of a group as they were loaded, for the constructors of {@code Kingdom} and {@code Nation}.
     */
    public static final class GroupData {
        /**
         * These fields are set only by load in the outer class, which can assign them directly;
         * the holder has getters but no setters.
         */
        private String name, tag;
        private int level;
        private NamespacedMap<MathExpression> taxes;
        private SimpleLocation nexus;
        private Location home;
        private GroupBanner flag, banner;
        private NamespacedMap<Color> colors;
        private Balance bank, resourcePoints;
        private NamespacedFlags flags;
        private long since;
        private Shield shield;
        private RankMap ranks;
        private Map<UUID, KingdomRelation> relations;
        private Map<UUID, KingdomRelationshipRequest> relationshipRequests;
        private Map<KingdomRelation, Set<RelationAttribute>> attributes;

        public String getName() {
            return name;
        }

        public String getTag() {
            return tag;
        }

        public int getLevel() {
            return level;
        }

        public NamespacedMap<MathExpression> getTaxes() {
            return taxes;
        }

        public SimpleLocation getNexus() {
            return nexus;
        }

        public Location getHome() {
            return home;
        }

        public GroupBanner getFlag() {
            return flag;
        }

        public GroupBanner getBanner() {
            return banner;
        }

        public NamespacedMap<Color> getColors() {
            return colors;
        }

        /** The money. */
        public Balance getBank() {
            return bank;
        }

        public Balance getResourcePoints() {
            return resourcePoints;
        }

        public NamespacedFlags getFlags() {
            return flags;
        }

        public long getSince() {
            return since;
        }

        public Shield getShield() {
            return shield;
        }

        public RankMap getRanks() {
            return ranks;
        }

        public Map<UUID, KingdomRelation> getRelations() {
            return relations;
        }

        public Map<UUID, KingdomRelationshipRequest> getRelationshipRequests() {
            return relationshipRequests;
        }

        public Map<KingdomRelation, Set<RelationAttribute>> getAttributes() {
            return attributes;
        }
    }
}

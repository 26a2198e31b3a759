package org.renvaro.constants.player;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.utils.config.ConfigSection;

/**
 * A rank of a group. Ranks are ordered by priority: 0 is the highest rank, the king's (or, in a
 * nation, the capital's king's), and each following number is one step lower. Two ranks are only
 * equal if they are the same object.
 */
public class Rank {
    /**
     * Not final and package-private so that RankMap.updateNode can rename a rank in place while
     * everyone holding it keeps the same object.
     */
    @NonNull String node;
    private String name, color, symbol;
    private XMaterial material;
    /**
     * Package-private so that RankMap.changePriority can renumber a rank. The map's keys are not
     * updated by that write.
     */
    int priority;
    private int maxClaims;
    private final Set<StandardKingdomPermission> permissions;

    /**
     * @param node        the rank's fixed identifier within its group (e.g. {@code king}).
     * @param maxClaims   how many lands a member of this rank can claim; a negative value for no limit.
     * @param permissions what members of this rank may do.
     */
    public Rank(@NonNull String node, String name, String color, String symbol, XMaterial material, int priority,
                int maxClaims, Set<StandardKingdomPermission> permissions) {
        // A null node is rejected here because both the map of nodes and toShortString depend on
        // it.
        this.node = Objects.requireNonNull(node, "Rank node cannot be null");
        this.name = name;
        this.color = color;
        this.symbol = symbol;
        this.material = material;
        this.priority = priority;
        this.maxClaims = maxClaims;
        // The set is kept as given, not copied, so changes to the caller's set show up in
        // hasPermission.
        this.permissions = Objects.requireNonNull(permissions, "Rank permissions cannot be null");
    }

    /**
     * The default ranks of config.yml ({@code ranks}), listed from the highest to the lowest, each a
     * new object. Every group, kingdom or nation, starts with them.
     *
     * @param group the group the ranks are for.
     */
    public static RankMap copyDefaults(Group group) {
        Objects.requireNonNull(group, "Cannot copy default ranks for a null group");
        // The rank sections are read in the order config.yml lists them, and that order decides
        // each rank's priority.
        ConfigSection section = KingdomsConfig.Ranks.DEFAULTS.getManager().getSection().getSection();
        RankMap ranks = new RankMap();
        // The first section listed gets 0 and becomes the king's rank. For example, sections king,
        // officer, member get priorities 0, 1 and 2.
        int priority = 0;
        for (Map.Entry<String, ConfigSection> entry : section.getSections().entrySet()) {
            ConfigSection rank = entry.getValue();
            Set<StandardKingdomPermission> permissions = EnumSet.noneOf(StandardKingdomPermission.class);
            // A rank with no permissions list gets an empty set rather than null.
            List<String> names = rank.isSet("permissions") ? rank.getStringList("permissions") : new ArrayList<>();
            // Names are matched ignoring case, with dashes read as underscores, so "set-home"
            // becomes SET_HOME. An unknown name makes valueOf throw IllegalArgumentException,
            // which stops the whole copy.
            for (String permission : names) {
                // "all" grants every permission, for the king's rank
                if (permission.equalsIgnoreCase("all")) permissions.addAll(EnumSet.allOf(StandardKingdomPermission.class));
                else permissions.add(StandardKingdomPermission.valueOf(permission.toUpperCase(Locale.ENGLISH).replace('-', '_')));
            }
            // The material is optional: a missing one stays null, and an unknown one makes
            // XMaterial.valueOf throw.
            String material = rank.getString("material");
            // A missing max-claims becomes -1, meaning no limit. priority++ hands out the current
            // number and then steps it for the next section.
            ranks.add(new Rank(entry.getKey(), rank.getString("name"), rank.getString("color"), rank.getString("symbol"),
                    material == null ? null : XMaterial.valueOf(material.toUpperCase(Locale.ENGLISH)),
                    priority++, rank.isSet("max-claims") ? rank.getInt("max-claims") : -1, permissions));
        }
        return ranks;
    }

    public @NonNull String getNode() {
        return node;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public XMaterial getMaterial() {
        return material;
    }

    public void setMaterial(XMaterial material) {
        this.material = material;
    }

    public int getPriority() {
        return priority;
    }

    public int getMaxClaims() {
        return maxClaims;
    }

    public void setMaxClaims(int maxClaims) {
        this.maxClaims = maxClaims;
    }

    public Set<StandardKingdomPermission> getPermissions() {
        return permissions;
    }

    public boolean hasPermission(StandardKingdomPermission permission) {
        return permissions.contains(permission);
    }

    /**
     * The highest rank of its group, the king's.
     */
    public boolean isKing() {
        // Only priority 0 counts as the king's rank.
        return priority == 0;
    }

    /**
     * Whether this rank is above the other one (its priority is smaller).
     */
    public boolean isHigherThan(Rank other) {
        // A smaller number means a higher rank. Two ranks with the same priority give false both
        // ways.
        return priority < other.priority;
    }

    public String toShortString() {
        // For example "king:0".
        return node + ':' + priority;
    }

    @Override
    public String toString() {
        return "Rank[node: " + node + ", name: " + name + ", priority: " + priority + ", maxClaims: " + maxClaims + ']';
    }
}

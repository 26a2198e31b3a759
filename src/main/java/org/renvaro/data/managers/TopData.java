package org.renvaro.data.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.group.Group;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.compilers.expressions.MathExpression;

/**
 * One ranking of groups: the groups ordered by the value of a named formula of config.yml
 * ({@code top.<type>.<name>}, over the group's placeholders), the highest first, positions counting from 1.
 */
public final class TopData<G extends Group> {
    /** The ranking that orders the top and gives a group's might. */
    public static final String DEFAULT = "default";

    /**
     * Name of the formula this ranking was built from, the key under top.<type> in config.yml.
     */
    private final String name;
    private final List<G> groups;
    /**
     * Each ranked group's formula value, keyed by group id, so a lookup needs no re-evaluation.
     */
    private final Map<UUID, Double> values = new HashMap<>();
    /**
     * Positions keyed by group id, counting from 1; a group that was not ranked has no entry.
     */
    private final Map<UUID, Integer> positions = new HashMap<>();

    private TopData(String name, List<G> groups, Map<UUID, Double> values) {
        this.name = name;
        this.groups = groups;
        this.values.putAll(values);
        // Position is the list index plus one, e.g. the group at index 0 gets position 1.
        for (int i = 0; i < groups.size(); i++) positions.put(groups.get(i).getId(), i + 1);
    }

    /** The formula {@code top.<type>.<name>} (type "kingdoms" or "nations"), or null if there's none. */
    public static MathExpression getFormula(String type, String name) {
        KeyedYamlConfigAccessor option = KingdomsConfig.TOP.getManager().withOption("type", type).withProperty(name);
        // An unset option yields null, which rank and valueOf treat as "no such ranking".
        return option.isSet() ? option.getMathExpression() : null;
    }

    /** The group's value of the formula {@code top.<type>.<name>}; 0 if there's no such formula. */
    public static double valueOf(String type, String name, Group group) {
        MathExpression formula = getFormula(type, name);
        return formula == null ? 0 : MathUtils.eval(formula, new PlaceholderContextBuilder().withContext(group));
    }

    /** Ranks the groups by the formula {@code top.<type>.<name>}; null if there's no such formula. */
    public static <G extends Group> TopData<G> rank(String type, String name, Collection<G> groups) {
        MathExpression formula = getFormula(type, name);
        if (formula == null) return null;
        Map<UUID, Double> values = new HashMap<>();
        // Each group is evaluated once, up front, so the sort below never re-evaluates the
        // formula.
        for (G group : groups) values.put(group.getId(), MathUtils.eval(formula, new PlaceholderContextBuilder().withContext(group)));
        List<G> ordered = new ArrayList<>(groups);
        // Reversed so the highest value comes first; List.sort is stable, so ties keep the
        // collection's order and still get distinct positions.
        ordered.sort(Comparator.comparingDouble((G group) -> values.get(group.getId())).reversed());
        return new TopData<>(name, ordered, values);
    }

    public String getName() {
        return name;
    }

    /** The groups, the highest first. */
    public List<G> getGroups() {
        // Read-only view, so callers can't reorder the list the positions were computed from.
        return Collections.unmodifiableList(groups);
    }

    /** The group's value in this ranking, or null if it wasn't ranked. */
    public Double getTopValueOf(G group) {
        return values.get(group.getId());
    }

    /** The group's position, from 1, or 0 if it wasn't ranked. */
    public int getPosition(G group) {
        return positions.getOrDefault(group.getId(), 0);
    }

    /** The group at the position (from 1), or null if there's none. */
    public G getAt(int position) {
        // Positions outside 1..size give null, e.g. with 3 groups getAt(0) and getAt(4) are both
        // null.
        return position < 1 || position > groups.size() ? null : groups.get(position - 1);
    }
}

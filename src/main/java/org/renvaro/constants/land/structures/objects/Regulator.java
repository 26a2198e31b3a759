package org.renvaro.constants.land.structures.objects;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.libs.xseries.XMaterial;

/**
 * A structure that sets rules for its land: land-wide rules (e.g. turrets off), and for single
 * players, attributes that override the kingdom's permissions and relations there, and blocks they
 * may or may not use. An attribute or block with no setting leaves the matter to the usual checks.
 */
public class Regulator extends Structure {
    /**
     * Saved by constant name, and loading uses valueOf, so a renamed constant makes a saved name
     * throw on load. StructureTypeRegulator also derives GUI option names from these constants.
     */
    public enum Rule {
        /** The land's turrets don't work. */
        DISABLE_TURRETS,
        /** The land's ranged turrets are refilled with ammo when they run out. */
        AUTO_FILL_TURRETS
    }

    public enum Attribute {
        /** May place and break blocks in the land. */
        BUILD,
        /** May place, break and use the land's turrets. */
        MANAGE_TURRETS,
        /** The land's turrets don't target the player. */
        TURRET_CEASEFIRE
    }

    /**
     * Only rules are written by serialize below.
     */
    private final Set<Rule> rules = EnumSet.noneOf(Rule.class);
    /**
     * Holds a map only for players with at least one explicit setting.
     */
    private final Map<UUID, Map<Attribute, Boolean>> attributes = new HashMap<>();
    private final Map<UUID, Map<XMaterial, Boolean>> interactions = new HashMap<>();

    public Regulator(StructureStyle style, SimpleLocation origin) {
        super(style, origin);
    }

    public boolean hasRule(Rule rule) {
        return rules.contains(rule);
    }

    public void setRule(Rule rule, boolean enabled) {
        if (enabled) rules.add(rule);
        else rules.remove(rule);
    }

    public Set<Rule> getRules() {
        // A read-only view; changes go through setRule.
        return Collections.unmodifiableSet(rules);
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        context.getDataProvider().get("rules").setCollection(rules, (element, rule) -> element.setString(rule.name()));
    }

    @Override
    public void deserialize(DeserializationContext<?> context) {
        super.deserialize(context);
        // Adds to the current set. valueOf throws on a name that matches no Rule.
        if (context.getDataProvider() instanceof SectionableDataGetter data)
            data.get("rules").asCollection(rules, (set, element) -> set.add(Rule.valueOf(element.asString())));
    }

    /**
     * The player's setting for the attribute, or null when the regulator has none.
     */
    public Boolean hasAttribute(UUID player, Attribute attribute) {
        Map<Attribute, Boolean> set = attributes.get(player);
        // Null means no setting, which is not the same as false; callers then fall back to the
        // usual checks.
        return set == null ? null : set.get(attribute);
    }

    /**
     * Null removes the player's setting.
     */
    public void setAttribute(UUID player, Attribute attribute, Boolean value) {
        if (value == null) {
            Map<Attribute, Boolean> set = attributes.get(player);
            // The player's map is dropped once its last setting goes, so a present entry always
            // holds a setting.
            if (set != null && set.remove(attribute) != null && set.isEmpty()) attributes.remove(player);
        } else {
            // The EnumMap is created on the player's first setting.
            attributes.computeIfAbsent(player, k -> new java.util.EnumMap<>(Attribute.class)).put(attribute, value);
        }
    }

    /**
     * Whether the player may use blocks of the material in the land, or null when the regulator
     * has no setting for it.
     */
    public Boolean canInteract(UUID player, XMaterial material) {
        Map<XMaterial, Boolean> set = interactions.get(player);
        return set == null ? null : set.get(material);
    }

    /**
     * Null removes the player's setting.
     */
    public void setInteraction(UUID player, XMaterial material, Boolean allowed) {
        if (allowed == null) {
            Map<XMaterial, Boolean> set = interactions.get(player);
            // Same cleanup as setAttribute: no empty per-player maps are kept.
            if (set != null && set.remove(material) != null && set.isEmpty()) interactions.remove(player);
        } else {
            interactions.computeIfAbsent(player, k -> new java.util.EnumMap<>(XMaterial.class)).put(material, allowed);
        }
    }
}

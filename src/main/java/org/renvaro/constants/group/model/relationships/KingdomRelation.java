package org.renvaro.constants.group.model.relationships;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.config.implementation.YamlConfigAccessor;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.compilers.expressions.MathExpression;
import org.renvaro.utils.conditions.ConditionBranch;
import org.renvaro.utils.conditions.ConditionChain;
import org.renvaro.utils.config.ConfigSection;

/**
 * How one group stands towards another. NATION is the relation between two kingdoms of the same
 * nation and SELF the relation of a group with itself; both are never stored. The color, cost and
 * limit of each relation are read from its section under {@code relations} in config.yml.
 */
public enum KingdomRelation {
    /**
     * NATION and SELF come from how two groups stand, never from a stored choice; getPermission
     * returns null for both.
     */
    NEUTRAL, ALLY, TRUCE, ENEMY, NATION, SELF;

    /**
     * values() returns a new array on each call, while this one array is shared by all callers, so
     * writing into it changes it for everyone.
     */
    public static final KingdomRelation[] VALUES = values();

    /**
     * The name of this relation's section in config.yml, e.g. {@code ally}.
     */
    public String getConfigName() {
        // Locale.ENGLISH keeps the section name the same in every default locale; under a Turkish
        // locale NATION would otherwise lowercase with a dotless i.
        return name().toLowerCase(Locale.ENGLISH);
    }

    private KeyedYamlConfigAccessor option(String option) {
        return KingdomsConfig.Relations.RELATIONS.getManager().getSection().get(getConfigName(), option);
    }

    /**
     * The color code shown before the relation's name and the names of related groups.
     */
    public String getColor() {
        String color = option("color").getString();
        return color == null ? "" : color;
    }

    /**
     * The resource points it costs to set this relation; 0 when not set.
     */
    public MathExpression getCost() {
        MathExpression cost = option("cost").getMathExpression();
        return cost == null ? MathCompiler.DEFAULT_VALUE : cost;
    }

    /**
     * How many groups one group can have this relation with; a negative value means no limit.
     */
    public MathExpression getLimit() {
        MathExpression limit = option("limit").getMathExpression();
        // A fresh "-1" is compiled on each call when the option is missing; negative means no
        // limit.
        return limit == null ? MathCompiler.compile("-1") : limit;
    }

    /**
     * Its name as players see it: the {@code name} option of its section, or else its config name with a capital.
     */
    public MessageObject getName() {
        KeyedYamlConfigAccessor name = option("name");
        // Without a name option the config name gets a capital: ALLY gives "ally", then "Ally".
        String text = name.isSet() ? name.getString() : Character.toUpperCase(getConfigName().charAt(0)) + getConfigName().substring(1);
        return MessageCompiler.compile(text);
    }

    /**
     * The permission a member needs to set this relation with another group: the {@code permission} option of its
     * section, or else {@link StandardKingdomPermission#SETTINGS} for the relations a group chooses (neutral, ally,
     * truce, enemy); null for NATION and SELF, which no one sets.
     */
    public StandardKingdomPermission getPermission() {
        if (this == NATION || this == SELF) return null;
        KeyedYamlConfigAccessor permission = option("permission");
        if (!permission.isSet()) return StandardKingdomPermission.SETTINGS;
        // The option is upper-cased with dashes as underscores to match a constant's name; an
        // unknown name makes valueOf throw IllegalArgumentException.
        return StandardKingdomPermission.valueOf(permission.getString().toUpperCase(Locale.ENGLISH).replace('-', '_'));
    }

    /**
     * The conditions of the {@code conditions} section of its section, each with the message that tells why the
     * relation can't be set; null if it has none.
     */
    public ConditionChain<Messenger> getConditions() {
        YamlConfigAccessor section = option("conditions").getSection();
        ConfigSection conditions = section == null ? null : section.getSection();
        // An empty section counts as no conditions, the same as a missing one.
        if (conditions == null || conditions.getKeys().isEmpty()) return null;

        List<ConditionBranch<?>> branches = new ArrayList<>();
        // One branch per key, in the section's key order: the key is compiled as the condition,
        // its value is the message.
        for (String condition : conditions.getKeys())
            branches.add(new ConditionBranch<>(ConditionalCompiler.compile(condition).evaluate(), new StaticMessenger(conditions.getString(condition))));
        return new ConditionChain<>(branches);
    }

    /**
     * The attributes a new group grants the groups it has this relation with: the {@code attributes} list of its
     * section (e.g. {@code [invade]}); the names unknown to the attribute registry are left out.
     */
    public java.util.Set<RelationAttribute> getDefaultAttributes() {
        java.util.Set<RelationAttribute> attributes = new java.util.HashSet<>();
        for (String name : option("attributes").getStringList()) {
            RelationAttribute attribute = org.renvaro.main.Kingdoms.get().getRelationAttributeRegistry()
                    .getRegistered(org.renvaro.constants.namespace.Namespace.fromConfigString(name));
            // Unknown names are skipped without any message.
            if (attribute != null) attributes.add(attribute);
        }
        return attributes;
    }
}

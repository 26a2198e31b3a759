package org.renvaro.constants.group.model.relationships;

import java.util.Locale;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.compilers.expressions.MathExpression;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.MessageCompiler;

/**
 * How one group stands towards another. NATION is the relation between two kingdoms of the same
 * nation and SELF the relation of a group with itself; both are never stored. The color, cost and
 * limit of each relation are read from its section under {@code relations} in config.yml.
 */
public enum KingdomRelation {
    NEUTRAL, ALLY, TRUCE, ENEMY, NATION, SELF;

    public static final KingdomRelation[] VALUES = values();

    /**
     * The name of this relation's section in config.yml, e.g. {@code ally}.
     */
    public String getConfigName() {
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
        return limit == null ? MathCompiler.compile("-1") : limit;
    }

    /**
     * Its name as players see it: the {@code name} option of its section, or else its config name with a capital.
     */
    public MessageObject getName() {
        KeyedYamlConfigAccessor name = option("name");
        String text = name.isSet() ? name.getString() : Character.toUpperCase(getConfigName().charAt(0)) + getConfigName().substring(1);
        return MessageCompiler.compile(text);
    }
}

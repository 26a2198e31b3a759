package org.renvaro.config.accessor;

import java.time.Duration;
import java.util.List;

import org.renvaro.libs.snakeyaml.nodes.Node;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.utils.compilers.expressions.ConditionalExpression;
import org.renvaro.utils.compilers.expressions.MathExpression;
import org.renvaro.utils.config.NodeInterpreter;

/**
 * Reads the value at one option path of a config, falling back to its default value.
 */
public interface KeyedConfigAccessor {
    /**
     * The dotted option path.
     */
    String getOptionPath();

    /**
     * True when the option has a value, either in the config or in its default values.
     */
    boolean isSet();

    /**
     * The same option without the fallback to default values.
     */
    KeyedConfigAccessor noDefault();

    /**
     * The node of the value, or null if it is not set.
     */
    Node getNode();

    /**
     * @return the value as a section, or null if it is not one.
     */
    ConfigAccessor getSection();

    <T> T get(NodeInterpreter<T> interpreter);

    /**
     * An option that is not set may read as null here, unlike the number and boolean readers.
     */
    String getString();

    int getInt();

    long getLong();

    double getDouble();

    boolean getBoolean();

    List<String> getStringList();

    /**
     * The value compiled as a math formula; {@code MathCompiler.DEFAULT_VALUE} if it is not set.
     */
    MathExpression getMathExpression();

    /**
     * The value compiled as a condition, or null if it is not set.
     */
    ConditionalExpression getCondition();

    /**
     * The value as a length of time such as {@code 1d 2h} (see {@code TimeUtils.parseTime}), or else as a
     * formula of seconds evaluated with the context; null if it is not set.
     */
    Duration getTime(PlaceholderContextProvider context);
}

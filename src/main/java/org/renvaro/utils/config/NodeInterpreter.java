package org.renvaro.utils.config;

import org.renvaro.libs.snakeyaml.nodes.Node;
import org.renvaro.libs.snakeyaml.nodes.ScalarNode;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.compilers.expressions.MathExpression;

/**
 * Reads a value of type {@code T} from a YAML node.
 */
@FunctionalInterface
public interface NodeInterpreter<T> {
    /**
     * The text of a scalar; null for a missing node, a null scalar, a list or a section.
     */
    NodeInterpreter<String> STRING = node -> {
        if (!(node instanceof ScalarNode)) return null;
        ScalarNode scalar = (ScalarNode) node;
        // Null is known by its tag, so an unquoted ~ or null gives null, while a quoted "null"
        // stays text.
        return scalar.getTag().getValue().endsWith(":null") ? null : scalar.getValue();
    };

    /**
     * A scalar compiled as a math formula; {@link MathCompiler#DEFAULT_VALUE} when there is no text.
     */
    NodeInterpreter<MathExpression> MATH = node -> {
        String formula = STRING.parse(node);
        // A missing or null value is never compiled.
        return formula == null ? MathCompiler.DEFAULT_VALUE : MathCompiler.compile(formula);
    };

    T parse(Node node);
}

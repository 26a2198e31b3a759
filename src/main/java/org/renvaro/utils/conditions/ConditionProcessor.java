package org.renvaro.utils.conditions;

import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.utils.compilers.expressions.ConditionalExpression;

/**
 * Evaluates conditions with the variables of a placeholder context.
 */
public final class ConditionProcessor {
    private ConditionProcessor() {}

    /**
     * Evaluates the condition; each variable is the context's value for the placeholder of that name.
     */
    public static boolean process(ConditionalExpression condition, PlaceholderContextProvider context) {
        return condition.eval(context::processPlaceholder);
    }
}

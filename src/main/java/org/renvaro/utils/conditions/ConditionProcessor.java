package org.renvaro.utils.conditions;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.expressions.ConditionalExpression;
import org.renvaro.utils.config.ConfigSection;

/**
 * Evaluates conditions with the variables of a placeholder context.
 */
public final class ConditionProcessor {
    private ConditionProcessor() {}

    /**
     * Evaluates the condition; each variable is the context's value for the placeholder of that name.
     */
    public static boolean process(ConditionalExpression condition, PlaceholderContextProvider context) {
        // Each variable name in the condition is resolved as a placeholder of the same name in
        // this context.
        return condition.eval(context::processPlaceholder);
    }

    public static ConditionChain<Messenger> mapConditions(@Nullable ConfigSection section) {
        return mapConditions(section, true);
    }

    /**
     * Reads a section whose keys are conditions ({@link ConditionalCompiler}) and whose values are the messages that
     * tell why they deny something, e.g. {@code "kingdoms_members >= 10": "Too many members."}.
     *
     * @param section null gives a chain with no conditions, which denies nothing.
     * @param nested  whether a condition whose value is a section of conditions is read as a nested chain; if not,
     *                such conditions are left out.
     */
    public static ConditionChain<Messenger> mapConditions(@Nullable ConfigSection section, boolean nested) {
        List<ConditionBranch<?>> branches = new ArrayList<>();
        // Keys come in file order, so when several conditions hold, the first one written gives
        // the message.
        if (section != null) for (String key : section.getKeys()) {
            ConfigSection sub = section.getSection(key);
            // A scalar becomes a fixed message. A section becomes a nested chain, or null when
            // nested is off, and the key is then left out.
            Object value = sub == null ? new StaticMessenger(section.getString(key)) : nested ? mapConditions(sub, true) : null;
            // Here an empty nested chain is kept; since it never yields a message, evaluation
            // moves on past it.
            if (value != null) branches.add(new ConditionBranch<>(ConditionalCompiler.compile(key).evaluate(), value));
        }
        // Always a chain, empty when the section is null or has no usable keys.
        return new ConditionChain<>(branches);
    }
}

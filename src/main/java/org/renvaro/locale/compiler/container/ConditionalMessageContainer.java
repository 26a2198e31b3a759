package org.renvaro.locale.compiler.container;

import java.util.List;

import org.renvaro.data.Pair;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.compilers.expressions.ConditionalExpression;

/** Messages keyed by conditions: the first whose condition holds in the context. */
public final class ConditionalMessageContainer implements MessageContainer {
    private final List<Pair<ConditionalExpression, MessageObject>> messages;

    public ConditionalMessageContainer(List<Pair<ConditionalExpression, MessageObject>> messages) {
        this.messages = messages;
    }

    /** The message of the first condition that holds, or null when none holds. */
    @Override
    public MessageObject get(MessagePlaceholderProvider provider) {
        for (Pair<ConditionalExpression, MessageObject> message : messages) {
            // Conditions are tried in list order; placeholders in them are filled from this
            // provider.
            if (message.getKey().eval(provider::processPlaceholder)) return message.getValue();
        }
        // Also null when the list is empty.
        return null;
    }
}

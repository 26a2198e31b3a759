/*
 * Holds one message and hands the same object back from get whatever provider is passed.
 */
package org.renvaro.locale.compiler.container;

import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/** A single message, whatever the context. */
public final class SimpleMessageContainer implements MessageContainer {
    private final MessageObject message;

    public SimpleMessageContainer(MessageObject message) {
        this.message = message;
    }

    @Override
    public MessageObject get(MessagePlaceholderProvider provider) {
        // The provider isn't read.
        return message;
    }
}

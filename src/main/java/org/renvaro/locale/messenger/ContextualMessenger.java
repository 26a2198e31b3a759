package org.renvaro.locale.messenger;

import org.renvaro.locale.Language;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.builders.MessageObjectWithContext;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A messenger that carries its own context: as a placeholder value it builds with that context,
 * and when sent, the sender's context is added on top of it.
 */
public class ContextualMessenger implements Messenger {
    private final Messenger messenger;
    private final MessagePlaceholderProvider context;

    public ContextualMessenger(Messenger messenger, MessagePlaceholderProvider context) {
        this.messenger = messenger;
        this.context = context;
    }

    public MessagePlaceholderProvider getContext() {
        return context;
    }

    /** The message with its placeholders filled from this messenger's own context. */
    @Override
    public MessageObject getMessageObject(Language language) {
        MessageObject message = messenger.getMessageObject(language);
        // Only placeholders are filled, from this messenger's own context. A missing message stays
        // null.
        return message == null ? null : message.evaluatePlaceholdersOnly(context);
    }

    /** The message, built wholly with this messenger's own context wherever it is placed. */
    public MessageObjectWithContext getMessageWithContext(Language language) {
        MessageObject message = messenger.getMessageObject(language);
        // The context travels with the message, so it is built with this context wherever the
        // message is placed.
        return message == null ? null : new MessageObjectWithContext(message, context);
    }

    @Override
    public void sendMessage(org.bukkit.command.CommandSender receiver, MessagePlaceholderProvider context) {
        // The stored context is cloned before the sender's context is added to it. The sender's
        // entries are added last, so they come on top.
        messenger.sendMessage(receiver, this.context.clone().addAll(context));
    }

    @Override
    public String parse(MessagePlaceholderProvider context) {
        // Same order as sendMessage: this messenger's own context first, the given one added over
        // it.
        return messenger.parse(this.context.clone().addAll(context));
    }

    @Override
    public String toString() {
        return "ContextualMessenger(" + messenger + ", " + context + ')';
    }
}

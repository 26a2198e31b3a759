/*
 * Pairs a command sender with the placeholder context its messages are built with, and hands both
 * back through the two getters the messaging interface asks for.
 */
package org.renvaro.locale;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A receiver and the context its messages are built with.
 */
public class SimpleContextualMessageSender implements ContextualMessageSender {
    private final CommandSender receiver;
    private final MessagePlaceholderProvider context;

    /**
     * The getters return these exact references, so later changes to the context object are seen
     * by messages built afterwards.
     */
    public SimpleContextualMessageSender(CommandSender receiver, MessagePlaceholderProvider context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public @NotNull CommandSender getMessageReceiver() {
        return receiver;
    }

    @Override
    public @NotNull MessagePlaceholderProvider getMessageContext() {
        return context;
    }
}

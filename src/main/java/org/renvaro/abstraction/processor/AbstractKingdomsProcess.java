package org.renvaro.abstraction.processor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.command.CommandSender;
import org.renvaro.data.Pair;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A process that keeps its messages, placeholders and finalizers in order.
 */
public abstract class AbstractKingdomsProcess implements KingdomsProcess {
    private final MessagePlaceholderProvider messageContext = new MessagePlaceholderProvider();
    private final List<Pair<MessageType, Messenger>> messages = new ArrayList<>();
    private final List<Runnable> finalizers = new ArrayList<>();
    private boolean failed;

    @Override
    public MessagePlaceholderProvider getMessageContext() {
        return messageContext;
    }

    @Override
    public void message(MessageType type, Messenger message) {
        messages.add(Pair.of(Objects.requireNonNull(type), Objects.requireNonNull(message)));
        if (type == MessageType.FAIL) failed = true;
    }

    /** The messages added, in order. */
    public List<Pair<MessageType, Messenger>> getMessages() {
        return messages;
    }

    @Override
    public void inherit(KingdomsProcess other) {
        getMessageContext().inheritPlaceholders(other.getMessageContext());
        if (other instanceof AbstractKingdomsProcess) {
            AbstractKingdomsProcess process = (AbstractKingdomsProcess) other;
            for (Pair<MessageType, Messenger> message : process.messages) message(message.getKey(), message.getValue());
            finalizers.addAll(process.finalizers);
        } else if (!other.isSuccessful()) {
            failed = true;
        }
    }

    @Override
    public void addFinalizer(Runnable finalizer) {
        finalizers.add(Objects.requireNonNull(finalizer));
    }

    @Override
    public boolean isSuccessful() {
        return !failed;
    }

    @Override
    public void sendMessages(CommandSender receiver) {
        for (Pair<MessageType, Messenger> message : messages) {
            if (message.getKey() == MessageType.FAIL) message.getValue().sendError(receiver, messageContext);
            else message.getValue().sendMessage(receiver, messageContext);
        }
    }

    @Override
    public boolean finalizeProcess() {
        if (!isSuccessful()) return false;
        for (Runnable finalizer : finalizers) finalizer.run();
        finalizers.clear();
        return true;
    }
}

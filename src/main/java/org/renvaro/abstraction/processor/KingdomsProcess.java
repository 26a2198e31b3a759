package org.renvaro.abstraction.processor;

import org.bukkit.command.CommandSender;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Something a player does that is checked step by step: each step may add a message (a failure makes the whole
 * fail), placeholders for the messages, and work to do only once every check passed.
 */
public interface KingdomsProcess {
    enum MessageType {
        INFO, WARNING, FAIL
    }

    /** The placeholders of the messages. */
    MessagePlaceholderProvider getMessageContext();

    void message(MessageType type, Messenger message);

    /** Adds a failure message. */
    default void fail(Messenger message) {
        message(MessageType.FAIL, message);
    }

    default void var(String key, Object value) {
        getMessageContext().raw(key, value);
    }

    /**
     * Takes the other's messages, placeholders and work to do.
     */
    void inherit(KingdomsProcess other);

    /**
     * Work to do once the process passed every check ({@link #finalizeProcess()}).
     */
    void addFinalizer(Runnable finalizer);

    /** Whether no failure was added. */
    boolean isSuccessful();

    /** Sends every message, in order, to the receiver (failures as errors). */
    void sendMessages(CommandSender receiver);

    /**
     * Does the work added with {@link #addFinalizer(Runnable)}, if the process is successful.
     *
     * @return whether it was.
     */
    boolean finalizeProcess();
}

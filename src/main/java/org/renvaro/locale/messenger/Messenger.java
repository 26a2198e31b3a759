package org.renvaro.locale.messenger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.locale.Language;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.provider.MessageProvider;

/**
 * A message that can be sent: it gives its compiled form in each language, and these default
 * methods send it in the receiver's language or build it as text. Implementing
 * {@link #getMessageObject(Language)} is enough.
 */
public interface Messenger {
    /**
     * The message in the language, or null when this messenger has none there.
     */
    MessageObject getMessageObject(Language language);

    default void sendMessage(CommandSender receiver) {
        // A fresh, empty context on each call.
        sendMessage(receiver, new MessagePlaceholderProvider());
    }

    /**
     * @param keyValueEdits placeholders as key/value pairs: {@code "amount", 5, "name", "Sarah"}
     */
    default void sendMessage(CommandSender receiver, Object... keyValueEdits) {
        sendMessage(receiver, new MessagePlaceholderProvider().placeholders(keyValueEdits));
    }

    /**
     * Sends with the player as the context's target.
     */
    default void sendMessage(CommandSender receiver, Player contextPlayer, Object... edits) {
        // The player is set as the context before the edits are applied.
        sendMessage(receiver, new MessagePlaceholderProvider().withContext(contextPlayer).placeholders(edits));
    }

    /**
     * Sends the message in the context's language if it has one set, else in the receiver's: chat
     * components to a player, text to anyone else.
     */
    default void sendMessage(CommandSender receiver, MessagePlaceholderProvider context) {
        Language language = context.getExplicitLanguage();
        // An explicit language is used as it is, and nothing is reset afterwards.
        if (language != null) {
            new MessageProvider(messageIn(language)).send(receiver, context);
            return;
        }
        // The receiver's locale is looked up only when the context sets no language.
        language = LanguageManager.localeOf(receiver);
        // The context is built in the receiver's language, then left as it was.
        context.setLanguage(language);
        try {
            new MessageProvider(messageIn(language)).send(receiver, context);
        } finally {
            // In finally, so that even if sending throws, the context doesn't keep the receiver's
            // language into its next use.
            context.setLanguage(null);
        }
    }

    private MessageObject messageIn(Language language) {
        MessageObject message = getMessageObject(language);
        // Throws instead of sending nothing, so the error names the messenger and the language
        // that lack the message.
        if (message == null) throw new IllegalStateException("No message for " + this + " in language " + language);
        return message;
    }

    /** Sends an error: the same as {@link #sendMessage(CommandSender)}, kept apart for callers. */
    default void sendError(CommandSender receiver) {
        // Only delegates, so overriding sendMessage changes how errors are sent too.
        sendMessage(receiver);
    }

    default void sendError(CommandSender receiver, Object... keyValueEdits) {
        sendMessage(receiver, keyValueEdits);
    }

    default void sendError(CommandSender receiver, Player contextPlayer, Object... edits) {
        sendMessage(receiver, contextPlayer, edits);
    }

    default void sendError(CommandSender receiver, MessagePlaceholderProvider context) {
        sendMessage(receiver, context);
    }

    /** The message built as text (with colour codes) in the context's language. */
    default String parse(MessagePlaceholderProvider context) {
        // Builds in context.getLanguage(); no receiver is involved.
        return getMessageObject(context.getLanguage()).buildPlain(context);
    }

    default String parse(Object... keyValueEdits) {
        return parse(new MessagePlaceholderProvider().placeholders(keyValueEdits));
    }

    default String parse() {
        return parse(new MessagePlaceholderProvider());
    }
}

package org.renvaro.locale.messenger;

import org.renvaro.locale.Language;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageProvider;

/**
 * The same message in every language, such as a text from the config.
 */
public class StaticMessenger implements Messenger {
    private final MessageObject message;

    /** The text is compiled once, here. */
    public StaticMessenger(String message) {
        // Compiled once, so every send reuses the same MessageObject.
        this(MessageCompiler.compile(message));
    }

    public StaticMessenger(MessageObject message) {
        this.message = message;
    }

    public StaticMessenger(MessageProvider provider) {
        // The provider's message is taken once, here, and never read again.
        this(provider.getMessage());
    }

    @Override
    public MessageObject getMessageObject(Language language) {
        // The language is ignored. This is null only if the message given when constructing was
        // null.
        return message;
    }

    @Override
    public String toString() {
        return "StaticMessenger(" + message + ')';
    }
}

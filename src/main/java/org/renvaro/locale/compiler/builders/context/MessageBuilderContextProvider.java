package org.renvaro.locale.compiler.builders.context;

import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.pieces.MessagePiece;
import org.renvaro.locale.messenger.ContextualMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Builds the pieces of a message into one form (chat components, plain text or HTML) with the
 * settings (variables, targets, language) of a {@link MessagePlaceholderProvider}.
 */
public abstract class MessageBuilderContextProvider {
    protected MessagePlaceholderProvider settings;

    protected MessageBuilderContextProvider(MessagePlaceholderProvider settings) {
        this.settings = settings;
    }

    public MessagePlaceholderProvider getSettings() {
        return settings;
    }

    public void setSettings(MessagePlaceholderProvider settings) {
        this.settings = settings;
    }

    /**
     * Each builder calls piece.build(this), so the piece gets the overload for that builder's own
     * type.
     */
    public abstract void build(MessagePiece piece);

    public abstract void appendText(String text);

    public abstract void applyColor(MessagePiece.Color color);

    public abstract void appendNewLine();

    public abstract void appendHover(MessagePiece.Hover hover);

    /** Builds another message (or a part made of several) in place. */
    public abstract void include(MessageObjectBuilder builder);

    /**
     * Writes a placeholder's value: a message object or a messenger (in the settings' language) is
     * built in place, anything else is written as its text.
     */
    public void appendValue(Object value) {
        // Message objects and messengers are built in place rather than written as text, so their
        // colours, hovers and placeholders take effect in this output.
        MessageObjectBuilder builder = null;
        if (value instanceof MessageObjectBuilder) builder = (MessageObjectBuilder) value;
        else if (value instanceof ContextualMessenger) builder = ((ContextualMessenger) value).getMessageWithContext(settings.getLanguage());
        else if (value instanceof Messenger) builder = ((Messenger) value).getMessageObject(settings.getLanguage());

        // A messenger without a message in the language is written as its text.
        if (builder != null) include(builder);
        else appendText(String.valueOf(value));
    }
}

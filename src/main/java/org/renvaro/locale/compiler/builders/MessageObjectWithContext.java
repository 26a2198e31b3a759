package org.renvaro.locale.compiler.builders;

import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.pieces.MessagePiece;
import org.renvaro.locale.compiler.builders.context.ComplexMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.HTMLMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.PlainMessageBuilderContextProvider;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * <p>A {@link MessageObject} that is always built with its own {@link MessagePlaceholderProvider} settings
 * instead of the settings of the surrounding build process.</p>
 */
public class MessageObjectWithContext implements MessageObjectBuilder {
    private final MessageObject messageObject;
    private final MessagePlaceholderProvider settings;

    public MessageObjectWithContext(MessageObject messageObject, MessagePlaceholderProvider settings) {
        this.messageObject = messageObject;
        this.settings = settings;
    }

    /**
     * Builds this message's pieces with this object's settings, then restores the previous settings
     * and appends what remains.
     *
     * @param provider a message creator
     */
    @Override
    public void build(ComplexMessageBuilderContextProvider provider) {
        // The caller's settings are saved so they can be put back after this object's pieces are
        // built with its own settings.
        var previousSettings = provider.getSettings();
        provider.setSettings(settings);
        for (MessagePiece piece : messageObject.getPieces()) {
            // Colour pieces are dropped entirely when these settings ignore colours, so no colour
            // change leaks into the surrounding message.
            if (settings.ignoreColors && piece instanceof MessagePiece.Color) continue;
            provider.build(piece);
        }
        // The previous settings must be restored before appending the rest, otherwise any trailing
        // text would be built with this object's settings.
        provider.setSettings(previousSettings);
        provider.appendRemaining();
    }

    /**
     * Converts this message into text that can be used as a string.
     *
     * @param provider a text creator
     */
    @Override
    public void build(PlainMessageBuilderContextProvider provider) {
        var previousSettings = provider.getSettings();
        provider.setSettings(settings);
        for (MessagePiece piece : messageObject.getPieces()) {
            if (settings.ignoreColors && piece instanceof MessagePiece.Color) continue;
            piece.build(provider);
        }
        provider.setSettings(previousSettings);
    }

    /**
     * Creates a HTML message from this message's pieces.
     *
     * @param provider a text creator
     */
    @Override
    public void build(HTMLMessageBuilderContextProvider provider) {
        var previousSettings = provider.getSettings();
        provider.setSettings(settings);
        for (MessagePiece piece : messageObject.getPieces()) {
            if (settings.ignoreColors && piece instanceof MessagePiece.Color) continue;
            piece.build(provider);
        }
        provider.setSettings(previousSettings);
    }

    /**
     * Availability comes from the wrapped message with the caller's settings, not this object's
     * own.
     */
    @Override
    public boolean isAvailable(MessagePlaceholderProvider settings) {
        return messageObject.isAvailable(settings);
    }

    @Override
    public MessageObject evaluatePlaceholdersOnly(MessagePlaceholderProvider settings) {
        // The caller's settings are ignored; placeholders are always evaluated with this object's
        // own settings.
        return messageObject.evaluatePlaceholdersOnly(this.settings);
    }

}

/*
 * Joins messages end to end, each stored with the settings it was added with. Building passes the
 * same provider to every part in the order they were added, and evaluation concatenates the parts'
 * evaluated pieces into one message.
 */
package org.renvaro.locale.compiler.builders;

import java.util.ArrayList;
import java.util.List;

import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.builders.context.ComplexMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.HTMLMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.PlainMessageBuilderContextProvider;
import org.renvaro.locale.compiler.pieces.MessagePiece;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Messages joined one after another, each built with its own settings, such as the entries of a
 * list and the separators between them.
 */
public class MessageObjectLinker implements MessageObjectBuilder {
    /**
     * Kept in insertion order; add returns this so that calls can be chained.
     */
    private final List<MessageObjectWithContext> parts = new ArrayList<>();

    public MessageObjectLinker add(MessageObject message, MessagePlaceholderProvider settings) {
        parts.add(new MessageObjectWithContext(message, settings));
        return this;
    }

    @Override
    public void build(ComplexMessageBuilderContextProvider provider) {
        for (MessageObjectWithContext part : parts) part.build(provider);
    }

    @Override
    public void build(PlainMessageBuilderContextProvider provider) {
        for (MessageObjectWithContext part : parts) part.build(provider);
    }

    @Override
    public void build(HTMLMessageBuilderContextProvider provider) {
        for (MessageObjectWithContext part : parts) part.build(provider);
    }

    @Override
    public boolean isAvailable(MessagePlaceholderProvider settings) {
        // True for an empty linker; false as soon as one part reports a missing value.
        for (MessageObjectWithContext part : parts) if (!part.isAvailable(settings)) return false;
        return true;
    }

    @Override
    public MessageObject evaluatePlaceholdersOnly(MessagePlaceholderProvider settings) {
        List<MessagePiece> pieces = new ArrayList<>();
        // Starts false and becomes true if any part's evaluated message is complex, so an empty
        // linker gives an empty, non-complex message.
        boolean complex = false;
        for (MessageObjectWithContext part : parts) {
            MessageObject evaluated = part.evaluatePlaceholdersOnly(settings);
            complex |= evaluated.isComplex();
            // Pieces are appended in part order, matching the order in which build writes them.
            for (MessagePiece piece : evaluated.getPieces()) pieces.add(piece);
        }
        return new MessageObject(pieces.toArray(new MessagePiece[0]), complex);
    }
}

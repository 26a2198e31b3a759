/*
 * Holds a compiled message's pieces and builds them, in order, into a plain, chat-component or
 * HTML provider. Each build method makes a fresh provider, so one object can be built any number
 * of times with different settings. It also reads its own top-level pieces to find the style in
 * effect at the end, to check that placeholders have values, and to make a copy with placeholder
 * values filled in.
 */
package org.renvaro.locale.compiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.builders.context.ComplexMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.HTMLMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.PlainMessageBuilderContextProvider;
import org.renvaro.locale.compiler.pieces.MessagePiece;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.provider.MessageProvider;

/**
 * A compiled message: its pieces, built anew with each context.
 */
public class MessageObject implements MessageObjectBuilder {
    /**
     * Kept as given; the derived messages put the same piece objects into new arrays instead of
     * changing this one.
     */
    private final MessagePiece[] pieces;
    /**
     * Carried over into derived messages, where evaluatePlaceholdersOnly ORs in the flag of any
     * message spliced in.
     */
    private final boolean complex;

    /**
     * @param complex whether the message has parts that only chat components show (hover and click).
     */
    public MessageObject(MessagePiece[] pieces, boolean complex) {
        this.pieces = pieces;
        this.complex = complex;
    }

    public MessagePiece[] getPieces() {
        return pieces;
    }

    public boolean isComplex() {
        return complex;
    }

    @Override
    public void build(ComplexMessageBuilderContextProvider provider) {
        for (MessagePiece piece : pieces) piece.build(provider);
    }

    @Override
    public void build(PlainMessageBuilderContextProvider provider) {
        for (MessagePiece piece : pieces) piece.build(provider);
    }

    @Override
    public void build(HTMLMessageBuilderContextProvider provider) {
        for (MessagePiece piece : pieces) piece.build(provider);
    }

    /** The same as {@link #buildPlain(MessagePlaceholderProvider)}. */
    public String build(MessagePlaceholderProvider settings) {
        return buildPlain(settings);
    }

    /** The message as a string, colours as legacy codes. */
    public String buildPlain(MessagePlaceholderProvider settings) {
        PlainMessageBuilderContextProvider provider = new PlainMessageBuilderContextProvider(settings);
        build(provider);
        return provider.merge();
    }

    /** The message as chat components: call {@code buildTextComponent()} on the result. */
    public ComplexMessageBuilderContextProvider buildComplex(MessagePlaceholderProvider settings) {
        // The provider is returned unfinished: its buildTextComponent flushes the last run of
        // text, so reading its builder directly misses the text after the last style change.
        ComplexMessageBuilderContextProvider provider = new ComplexMessageBuilderContextProvider(settings);
        build(provider);
        return provider;
    }

    public String buildHTML(MessagePlaceholderProvider settings) {
        HTMLMessageBuilderContextProvider provider = new HTMLMessageBuilderContextProvider(settings);
        build(provider);
        return provider.merge();
    }

    public MessageProvider getSimpleProvider() {
        return new MessageProvider(this);
    }

    /**
     * The colour and the formats after it that are in effect at the end of the message's own colour
     * pieces, or null when it has none (or ends with a reset).
     */
    public MessageObject findLastColors() {
        // Only top-level colour pieces count, not those inside hover or conditional parts. A
        // colour or a reset empties the list, a format is added after what is there, and a reset
        // is then left out. For &a&lx&c&oy the list goes [&a], [&a,&l], [&c], [&c,&o], so &c&o is
        // returned; for &ax&r it ends empty and null is returned.
        List<MessagePiece> style = new ArrayList<>(4);
        for (MessagePiece piece : pieces) {
            if (!(piece instanceof MessagePiece.Color)) continue;
            if (piece instanceof MessagePiece.HexColor || !((MessagePiece.SimpleColor) piece).getColor().isFormat()) style.clear();
            if (piece instanceof MessagePiece.SimpleColor && ((MessagePiece.SimpleColor) piece).getColor() == ChatColor.RESET) continue;
            style.add(piece);
        }
        // Only colour pieces go in, so the result is never complex.
        return style.isEmpty() ? null : new MessageObject(style.toArray(new MessagePiece[0]), false);
    }

    @Override
    public boolean isAvailable(MessagePlaceholderProvider settings) {
        // Stops at the first top-level placeholder whose request gives null; placeholders inside
        // hover or conditional parts are not checked.
        for (MessagePiece piece : pieces) {
            if (piece instanceof MessagePiece.Variable && ((MessagePiece.Variable) piece).getPlaceholder().request(settings) == null) return false;
        }
        return true;
    }

    @Override
    public MessageObject evaluatePlaceholdersOnly(MessagePlaceholderProvider settings) {
        List<MessagePiece> evaluated = new ArrayList<>(pieces.length);
        boolean complex = this.complex;
        for (MessagePiece piece : pieces) {
            if (!(piece instanceof MessagePiece.Variable)) {
                evaluated.add(piece);
                continue;
            }
            // A builder value is evaluated with the same settings and its pieces spliced in place;
            // null keeps the placeholder for a later build; any other value is built by the
            // placeholder piece into a plain provider and kept as fixed text.
            Object value = ((MessagePiece.Variable) piece).getPlaceholder().request(settings);
            if (value instanceof MessageObjectBuilder) {
                MessageObject inner = ((MessageObjectBuilder) value).evaluatePlaceholdersOnly(settings);
                complex |= inner.isComplex();
                evaluated.addAll(Arrays.asList(inner.getPieces()));
            } else if (value == null) {
                evaluated.add(piece);
            } else {
                PlainMessageBuilderContextProvider provider = new PlainMessageBuilderContextProvider(settings);
                piece.build(provider);
                evaluated.add(new MessagePiece.Plain(provider.merge()));
            }
        }
        // A new object; this one and its array are left as they were.
        return new MessageObject(evaluated.toArray(new MessagePiece[0]), complex);
    }

    @Override
    public String toString() {
        return "MessageObject" + Arrays.toString(pieces);
    }
}

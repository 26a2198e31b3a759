/*
 * Gathers a message's text into one StringBuilder. Pieces call back into it through build, include
 * and the append methods, while the colour and formats in effect are tracked alongside; merge
 * returns everything appended so far.
 */
package org.renvaro.locale.compiler.builders.context;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.pieces.MessagePiece;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Builds a message into a string, colours as legacy {@code §} codes. A hover part gives only its
 * text.
 */
public class PlainMessageBuilderContextProvider extends MessageBuilderContextProvider {
    private final StringBuilder builder = new StringBuilder(32);
    /**
     * The last colour or reset and the formats applied after it, in the order they were applied.
     */
    private final List<MessagePiece> currentStyle = new ArrayList<>(4);

    public PlainMessageBuilderContextProvider(MessagePlaceholderProvider settings) {
        super(settings);
    }

    /** Builds the piece. */
    public void append(MessagePiece piece) {
        piece.build(this);
    }

    @Override
    public void build(MessagePiece piece) {
        piece.build(this);
    }

    /**
     * The colour and formats in effect at the end of what was built so far.
     */
    public List<MessagePiece> getCurrentStyle() {
        // A copy, so callers can't change the tracked style.
        return new ArrayList<>(currentStyle);
    }

    @Override
    public void appendText(String text) {
        builder.append(text);
    }

    @Override
    public void applyColor(MessagePiece.Color color) {
        if (color instanceof MessagePiece.SimpleColor) {
            ChatColor chatColor = ((MessagePiece.SimpleColor) color).getColor();
            // Anything that isn't a format (a colour or reset) clears the tracked style, so a
            // format only stacks onto what came before it.
            if (!chatColor.isFormat()) currentStyle.clear();
            builder.append(ChatColor.COLOR_CHAR).append(chatColor.getChar());
        } else {
            currentStyle.clear();
            // Masking drops the alpha bits and %06x pads to six lowercase digits, e.g. RGB
            // 0x00A0FF gives 00a0ff, written §x§0§0§a§0§f§f.
            String hex = String.format("%06x", ((MessagePiece.HexColor) color).getColor().getRGB() & 0xFFFFFF);
            builder.append(ChatColor.COLOR_CHAR).append('x');
            for (char ch : hex.toCharArray()) builder.append(ChatColor.COLOR_CHAR).append(ch);
        }
        currentStyle.add(color);
    }

    @Override
    public void appendNewLine() {
        builder.append('\n');
    }

    @Override
    public void appendHover(MessagePiece.Hover hover) {
        hover.getText().build(this);
    }

    @Override
    public void include(MessageObjectBuilder other) {
        other.build(this);
    }

    /** What was built. */
    public String merge() {
        return builder.toString();
    }
}

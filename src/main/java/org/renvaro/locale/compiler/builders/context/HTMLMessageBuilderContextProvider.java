/*
 * Turns message pieces into an HTML string. Colour pieces only change the style fields. The span
 * that carries the style is opened by the next text and closed by the next colour piece, a hover
 * part or merge, so style spans never nest and a style with no text after it writes nothing. A
 * hover part writes its text through this same builder, inside a link or a titled span.
 */
package org.renvaro.locale.compiler.builders.context;

import org.bukkit.ChatColor;
import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.pieces.MessagePiece;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Builds a message into HTML: text is escaped, colours and formats become styled spans, a hover part
 * a span with a title (a link when its action is a URL), a line break {@code <br>}.
 */
public class HTMLMessageBuilderContextProvider extends MessageBuilderContextProvider {
    /**
     * Indexed by a legacy colour's ordinal, so its order must follow the sixteen colour constants
     * of Bukkit's ChatColor; formats and reset are handled before the lookup.
     */
    private static final String[] LEGACY_HEX = {
            "000000", "0000aa", "00aa00", "00aaaa", "aa0000", "aa00aa", "ffaa00", "aaaaaa",
            "555555", "5555ff", "55ff55", "55ffff", "ff5555", "ff55ff", "ffff55", "ffffff"
    };

    private final StringBuilder html = new StringBuilder(64);
    private String color;
    /**
     * spanOpen makes closeSpan write at most one closing tag.
     */
    private boolean bold, italic, underlined, strikethrough, spanOpen;

    public HTMLMessageBuilderContextProvider(MessagePlaceholderProvider settings) {
        super(settings);
    }

    @Override
    public void build(MessagePiece piece) {
        piece.build(this);
    }

    @Override
    public void appendText(String text) {
        // With no colour or format in effect the text is written bare.
        if (!spanOpen && (color != null || bold || italic || underlined || strikethrough)) openSpan();
        escape(text);
    }

    private void escape(String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '<': html.append("&lt;"); break;
                case '>': html.append("&gt;"); break;
                case '&': html.append("&amp;"); break;
                case '"': html.append("&quot;"); break;
                default: html.append(ch);
            }
        }
    }

    private void openSpan() {
        html.append("<span style=\"");
        if (color != null) html.append("color:#").append(color).append(';');
        if (bold) html.append("font-weight:bold;");
        if (italic) html.append("font-style:italic;");
        if (underlined || strikethrough) {
            html.append("text-decoration:");
            if (underlined) html.append(" underline");
            if (strikethrough) html.append(" line-through");
            html.append(';');
        }
        html.append("\">");
        spanOpen = true;
    }

    private void closeSpan() {
        if (spanOpen) html.append("</span>");
        spanOpen = false;
    }

    @Override
    public void applyColor(MessagePiece.Color piece) {
        closeSpan();
        if (piece instanceof MessagePiece.HexColor) {
            // The alpha byte of getRGB is masked off: for 0x55FF55, getRGB is 0xFF55FF55, masked
            // 0x55FF55, and the field becomes 55ff55.
            color = String.format("%06x", ((MessagePiece.HexColor) piece).getColor().getRGB() & 0xFFFFFF);
            bold = italic = underlined = strikethrough = false;
            return;
        }
        ChatColor chatColor = ((MessagePiece.SimpleColor) piece).getColor();
        switch (chatColor) {
            case BOLD: bold = true; break;
            case ITALIC: italic = true; break;
            case UNDERLINE: underlined = true; break;
            case STRIKETHROUGH: strikethrough = true; break;
            case MAGIC: break;
            case RESET:
                color = null;
                bold = italic = underlined = strikethrough = false;
                break;
            default:
                color = LEGACY_HEX[chatColor.ordinal()];
                bold = italic = underlined = strikethrough = false;
        }
    }

    @Override
    public void appendNewLine() {
        html.append("<br>");
    }

    @Override
    public void appendHover(MessagePiece.Hover hover) {
        // Built as plain text with colour codes ignored, since both end up in attribute values.
        String title = hover.getHover().buildPlain(settings.clone().ignoreColors());
        String action = hover.getAction() == null ? null : hover.getAction().buildPlain(settings.clone().ignoreColors());
        boolean link = action != null && ComplexMessageBuilderContextProvider.isUrl(action);
        closeSpan();
        html.append(link ? "<a href=\"" : "<span title=\"");
        if (link) {
            if (action.regionMatches(true, 0, "www.", 0, 4)) html.append("http://");
            escape(action);
            html.append("\" title=\"");
        }
        escape(title);
        html.append("\">");
        // The visible text is built with the current style, and its span is closed before the
        // outer tag so the tags stay balanced; the style fields stay set for later text.
        hover.getText().build(this);
        closeSpan();
        html.append(link ? "</a>" : "</span>");
    }

    @Override
    public void include(MessageObjectBuilder other) {
        other.build(this);
    }

    /** What was built. */
    public String merge() {
        closeSpan();
        return html.toString();
    }
}

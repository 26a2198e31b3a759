/*
 * Fills a color and text-decoration flags from formatted text by compiling it with colorizing on
 * and walking its color pieces in order. Flags are only ever set to true and never cleared, and a
 * later color piece overwrites an earlier one, so for text with a legacy color code followed by a
 * hex color the hex color wins. Calling from twice on one instance merges the two results.
 */
package org.renvaro.utils;

import java.awt.Color;

import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageCompilerSettings;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.pieces.MessagePiece;

public final class SingularColorFormat {
    public Color color;
    public boolean bold, italic, underlined, strikethrough, obfuscated;

    public final SingularColorFormat from(String text) {
        for (MessagePiece piece : MessageCompiler.compile(text, MessageCompilerSettings.none().colorize()).getPieces()) {
            // Plain text and other non-color pieces are skipped.
            if (!(piece instanceof MessagePiece.Color)) continue;

            if (piece instanceof MessagePiece.SimpleColor) {
                MessagePiece.SimpleColor simpleColor = (MessagePiece.SimpleColor) piece;
                switch (simpleColor.getColor()) {
                    case BOLD:
                        this.bold = true;
                        break;
                    case ITALIC:
                        this.italic = true;
                        break;
                    case UNDERLINE:
                        this.underlined = true;
                        break;
                    case STRIKETHROUGH:
                        this.strikethrough = true;
                        break;
                    case MAGIC:
                        this.obfuscated = true;
                        break;
                    // Every legacy code other than the five decorations is treated as a color and
                    // converted to an AWT color.
                    default:
                        this.color = ColorUtils.legacyColorToAwt(simpleColor.getColor());
                }
            } else if (piece instanceof MessagePiece.HexColor) {
                this.color = ((MessagePiece.HexColor) piece).getColor();
            }
        }

        // Returning this lets a new instance be built and filled in one expression.
        return this;
    }
}

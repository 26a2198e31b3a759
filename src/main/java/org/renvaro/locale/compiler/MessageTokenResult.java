package org.renvaro.locale.compiler;

import org.renvaro.locale.compiler.pieces.MessagePiece;

/**
 * A token found by a {@link MessageTokenHandler}: its piece and the index of its last character.
 */
public final class MessageTokenResult {
    /**
     * The compiler resumes at this index + 1, so a one-character token at index 4 ends at 4, not
     * 5.
     */
    private final int inclusiveEndIndex;
    private final MessagePiece piece;

    public MessageTokenResult(int inclusiveEndIndex, MessagePiece piece) {
        this.inclusiveEndIndex = inclusiveEndIndex;
        this.piece = piece;
    }

    public int getInclusiveEndIndex() {
        return inclusiveEndIndex;
    }

    public MessagePiece getPiece() {
        return piece;
    }
}

package org.renvaro.constants.group.model;

import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * A request sent by a player (an invitation, a relationship request, ...) that can be accepted for a
 * limited time after it was sent.
 */
public class KingdomRequest {
    private final @Nullable UUID sender;
    private final long timestamp;
    private final long acceptTime;

    /**
     * A request sent now.
     *
     * @param acceptTime how long (in milliseconds) it can be accepted.
     */
    public KingdomRequest(@Nullable UUID sender, long acceptTime) {
        // Uses the current time as when it was sent.
        this(sender, System.currentTimeMillis(), acceptTime);
    }

    public KingdomRequest(@Nullable UUID sender, long timestamp, long acceptTime) {
        this.sender = sender;
        this.timestamp = timestamp;
        this.acceptTime = acceptTime;
    }

    public @Nullable UUID getSender() {
        return sender;
    }

    /**
     * The player who sent it, or null if it wasn't sent by a player.
     */
    public @Nullable KingdomPlayer getKingdomPlayer() {
        return sender == null ? null : KingdomPlayer.getKingdomPlayer(sender);
    }

    /** When it was sent. */
    public long getTimestamp() {
        return timestamp;
    }

    public long getAcceptTime() {
        return acceptTime;
    }

    /**
     * Whether it can still be accepted.
     */
    public boolean canAccept() {
        // Example: sent at 1000 with acceptTime 500, it can be accepted until 1499 but not at
        // 1500; zero or less never accepts.
        return System.currentTimeMillis() - timestamp < acceptTime;
    }
}

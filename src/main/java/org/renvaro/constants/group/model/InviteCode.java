package org.renvaro.constants.group.model;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A code that lets players join a kingdom without an invitation, until it expires or has been used
 * as many times as it allows.
 */
public class InviteCode {
    private final String code;
    private final long createdAt;
    private final long expiration;
    private final UUID createdBy;
    private final Set<UUID> usedBy;
    private final int uses;

    /**
     * @param expiration the time it expires at, or 0 if it never expires.
     * @param usedBy     the players who used it.
     * @param uses       how many times it can be used, or 0 or less for no limit.
     */
    public InviteCode(String code, long createdAt, long expiration, UUID createdBy, Set<UUID> usedBy, int uses) {
        this.code = Objects.requireNonNull(code, "Invite code cannot be null");
        this.createdAt = createdAt;
        this.expiration = expiration;
        this.createdBy = createdBy;
        this.usedBy = Objects.requireNonNull(usedBy, "Invite code users cannot be null");
        this.uses = uses;
    }

    public String getCode() {
        return code;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getExpiration() {
        return expiration;
    }

    public UUID getCreatedBy() {
        return createdBy;
    }

    public Set<UUID> getUsedBy() {
        return usedBy;
    }

    public int getUses() {
        return uses;
    }

    /**
     * Whether its time is over or it has been used as many times as it allows.
     */
    public boolean hasExpired() {
        // Zero means it never expires; otherwise it expires from that exact millisecond on.
        if (expiration != 0 && System.currentTimeMillis() >= expiration) return true;
        // Example: uses 3 with 3 players in usedBy is used up; uses 0 never runs out. Each player
        // counts once.
        return uses > 0 && usedBy.size() >= uses;
    }
}

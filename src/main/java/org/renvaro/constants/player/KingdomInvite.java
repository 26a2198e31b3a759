package org.renvaro.constants.player;

import java.util.UUID;

import org.renvaro.constants.group.model.KingdomRequest;
import org.renvaro.constants.namespace.Namespace;

/**
 * An invitation of a player to a kingdom, kept by the invited player under the kingdom's id.
 */
public class KingdomInvite extends KingdomRequest {
    /** The key under which a join event carries the invitation it came from. */
    public static final Namespace NAMESPACE = Namespace.kingdoms("INVITE");

    /**
     * @param sender     the player who invited.
     * @param acceptTime how long (in milliseconds) it can be accepted.
     */
    public KingdomInvite(UUID sender, long acceptTime) {
        // The inviting kingdom isn't stored here; it's the key in the invited player's invites
        // map, which joinKingdom clears.
        super(sender, acceptTime);
    }
}

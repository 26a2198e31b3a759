package org.renvaro.constants.group.model.relationships;

import java.util.UUID;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.group.model.KingdomRequest;

/**
 * A request from one group to another to set a relation between them, kept by the receiving group
 * under the sender group's id until it is accepted or expires.
 */
public class KingdomRelationshipRequest extends KingdomRequest {
    /**
     * Annotated non-null but not checked here; whatever the constructor gets is kept.
     */
    private final @NonNull KingdomRelation relation;

    /**
     * @param sender     the player who sent it, if any.
     * @param acceptTime how long (in milliseconds) it can be accepted.
     */
    public KingdomRelationshipRequest(@NonNull KingdomRelation relation, @Nullable UUID sender, long acceptTime) {
        super(sender, acceptTime);
        this.relation = relation;
    }

    /**
     * Same as the other constructor, but the timestamp is handed to KingdomRequest as given.
     */
    public KingdomRelationshipRequest(@NonNull KingdomRelation relation, @Nullable UUID sender, long timestamp, long acceptTime) {
        super(sender, timestamp, acceptTime);
        this.relation = relation;
    }

    public @NonNull KingdomRelation getRelation() {
        return relation;
    }

    @Override
    public String toString() {
        // Times are left out; only the relation and the sender show.
        return "KingdomRelationshipRequest[" + relation + ", sender: " + getSender() + ']';
    }
}

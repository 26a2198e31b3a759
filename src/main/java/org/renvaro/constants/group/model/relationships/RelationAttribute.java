package org.renvaro.constants.group.model.relationships;

import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.namespace.Namespaced;

/**
 * Something a group allows the groups it has a given relation with (building, using its home, ...).
 * A group keeps, for each relation, the set of attributes it grants.
 */
public interface RelationAttribute extends Namespaced {
    /**
     * Whether the granting kingdom allows this to the other: a kingdom allows itself everything, and another kingdom
     * what it grants for its relation with it.
     *
     * @return false if either is null.
     */
    default boolean hasAttribute(@Nullable Kingdom granter, @Nullable Kingdom receiver) {
        if (granter == null || receiver == null) return false;
        KingdomRelation relation = granter.getRelationWith(receiver);
        // SELF grants everything without a lookup, since SELF is never stored in a group's
        // attributes.
        if (relation == KingdomRelation.SELF) return true;
        Set<RelationAttribute> granted = granter.getAttributes().get(relation);
        // A relation with no entry in the map grants nothing.
        return granted != null && granted.contains(this);
    }
}

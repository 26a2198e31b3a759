package org.renvaro.constants.group.model.relationships;

import org.renvaro.constants.namespace.Namespaced;

/**
 * Something a group allows the groups it has a given relation with (building, using its home, ...).
 * A group keeps, for each relation, the set of attributes it grants.
 */
public interface RelationAttribute extends Namespaced {
}

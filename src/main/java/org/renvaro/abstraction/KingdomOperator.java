package org.renvaro.abstraction;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;

/**
 * Something that concerns a kingdom, such as an event.
 */
public interface KingdomOperator extends GroupOperator {
    @Nullable Kingdom getKingdom();

    /**
     * getGroup is the kingdom, so it is null whenever getKingdom is null.
     */
    @Override
    default @Nullable Group getGroup() {
        return getKingdom();
    }
}

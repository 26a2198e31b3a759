package org.renvaro.abstraction;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Nation;

/**
 * Something that concerns a nation, such as an event.
 */
public interface NationOperator extends GroupOperator {
    @Nullable Nation getNation();

    /**
     * getGroup is the nation, so it is null whenever getNation is null.
     */
    @Override
    default @Nullable Group getGroup() {
        return getNation();
    }
}

package org.renvaro.abstraction;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.group.Group;

/**
 * Something that concerns a group (a kingdom or a nation), such as an event.
 */
public interface GroupOperator {
    /**
     * May be null; callers must handle operations that have no group.
     */
    @Nullable Group getGroup();
}

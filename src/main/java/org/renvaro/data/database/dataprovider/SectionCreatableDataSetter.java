package org.renvaro.data.database.dataprovider;

import java.util.Collection;
import java.util.function.BiConsumer;

/**
 * A value slot that can also hold a section or a collection instead of a single value.
 */
public interface SectionCreatableDataSetter extends DataSetter {
    /**
     * Makes this slot a new empty section and returns it.
     */
    SectionableDataSetter createSection();

    /**
     * Makes this slot a list: each element is written by the handler into its own slot.
     */
    <E> void setCollection(Collection<E> collection, BiConsumer<SectionCreatableDataSetter, E> handler);

}

/*
 * Wraps a data getter for deserialization; createFor produces a new context around another getter
 * and leaves this one unchanged.
 */
package org.renvaro.constants.land.abstraction.data;

import org.renvaro.data.database.dataprovider.DataGetter;

public class DeserializationContext<T extends DataGetter> {

    private final T dataProvider;

    public DeserializationContext(T dataProvider) {
        this.dataProvider = dataProvider;
    }

    public T getDataProvider() {
        return dataProvider;
    }

    public <T2 extends DataGetter> DeserializationContext<T2> createFor(T2 newDataProvider) {
        return new DeserializationContext<>(newDataProvider);
    }
}

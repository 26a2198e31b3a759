/*
 * Wraps a data setter for serialization; createFor wraps another setter in a new context.
 */
package org.renvaro.constants.land.abstraction.data;

import org.renvaro.data.database.compressor.CompressorDataProvider;
import org.renvaro.data.database.dataprovider.DataSetter;

public class SerializationContext<T extends DataSetter> {

    public boolean isSmartSaving() {
        // True only when the wrapped setter is a CompressorDataProvider, so a context from
        // createFor reports smart saving according to its new setter.
        return dataProvider instanceof CompressorDataProvider;
    }

    private final T dataProvider;

    public SerializationContext(T dataProvider) {
        this.dataProvider = dataProvider;
    }

    public T getDataProvider() {
        return dataProvider;
    }

    public <T2 extends DataSetter> SerializationContext<T2> createFor(T2 newDataProvider) {
        return new SerializationContext<>(newDataProvider);
    }
}

package org.renvaro.data.handlers.abstraction

import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties
import org.renvaro.data.database.dataprovider.SectionableDataSetter

/**
 * Defines an abstract data handler.
 *
 * @param T
 * The type of data this is handling.
 */
abstract class DataHandler<T>(val sqlProperties: SQLDataHandlerProperties) {

    /**
     * Saves the given data into the given setter.
     *
     * @param setter the data provider for which data are saved
     * @param value the value to save into the provider
     */
    abstract fun save(setter: SectionableDataSetter, value: T)
}

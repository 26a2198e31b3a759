package org.renvaro.data.handlers.abstraction

import org.renvaro.constants.base.Keyed
import org.renvaro.data.database.dataprovider.IdDataTypeHandler
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties
import org.renvaro.data.database.dataprovider.SectionableDataGetter

/**
 * Handler for values that carry their own key of type K. The idHandler handles that key type, and
 * the ID is passed to load.
 */
abstract class KeyedDataHandler<K, T : Keyed<K>>(
        val idHandler: IdDataTypeHandler<K>,
        properties: SQLDataHandlerProperties) : DataHandler<T>(properties) {
    /**
     * Loads a database value, and returns it.
     *
     * @param getter
     * the data provider getter.
     * @param id
     * the database ID of the value
     *
     * @return the database value
     */
    abstract fun load(getter: SectionableDataGetter, id: K): T
}

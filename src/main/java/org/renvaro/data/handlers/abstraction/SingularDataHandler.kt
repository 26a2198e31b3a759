package org.renvaro.data.handlers.abstraction

import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties
import org.renvaro.data.database.dataprovider.SectionableDataGetter

/**
 * Handler for a value with no ID, so load reads it from the getter alone.
 */
abstract class SingularDataHandler<T>(properties: SQLDataHandlerProperties) : DataHandler<T>(properties) {
    /**
     * Loads a database value, and returns it.
     *
     * @param getter
     * the data provider getter.
     *
     * @return the database value
     */
    abstract fun load(getter: SectionableDataGetter): T
}

package org.renvaro.constants.stats

import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter

/**
 * A recorded statistic of a kingdom or another object, such as the number of members that ever
 * joined it. Its namespace names its kind.
 */
interface Stat {
    /**
     * StatRegistry saves this under "type" and uses it to choose which kind to create when
     * loading.
     */
    val namespace: Namespace
    /**
     * Each kind narrows this value; CountStat, for instance, holds a Long.
     */
    val value: Any

    /**
     * Writes the value into the section given (see [StatRegistry.serializeStat]).
     */
    fun serialize(context: SerializationContext<SectionableDataSetter>)

    /**
     * Reads the value written by [serialize].
     */
    fun deserialize(context: DeserializationContext<SectionableDataGetter>)

    /**
     * How finely a stat tracked over time keeps its history.
     */
    enum class Accuracy {
        // Listed from the finest unit to the coarsest.
        SECONDS, MINUTES, HOURS, DAYS, WEEKS, MONTHS, YEARS
    }
}

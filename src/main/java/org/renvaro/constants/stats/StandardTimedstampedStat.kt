/*
 * Implements TimestampedStat with a timestamp and an accuracy fixed at construction. It also keeps
 * a private list of earlier stats and a nullable total stat.
 */
package org.renvaro.constants.stats

import java.time.Duration
import java.util.LinkedList

import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter

class StandardTimedstampedStat(override val timestamp: Long, override val accuracy: Stat.Accuracy) : TimestampedStat {
    private val history = LinkedList<Stat>()
    /**
     * Backing field for total, which starts as null.
     */
    private var totalStat: Stat? = null

    /**
     * Reading total while totalStat is still null throws a NullPointerException from the !!
     * operator.
     */
    override val total: Stat
        get() = totalStat!!

    override fun getFrom(duration: Duration): Stat {
        TODO("Not yet implemented")
    }

    override val value: Any
        get() = TODO("Not yet implemented")

    override val namespace: Namespace
        get() = TODO("Not yet implemented")

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        TODO("Not yet implemented")
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        TODO("Not yet implemented")
    }
}

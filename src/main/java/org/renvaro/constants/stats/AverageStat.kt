/*
 * Stores a running average as a sum and a count, saving both under the keys "sum" and "count" of a
 * data section so that loading rebuilds an Avg from exactly those two numbers.
 */
package org.renvaro.constants.stats

import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.utils.math.Avg

class AverageStat(override var value: Avg) : AbstractStat() {

    override val namespace: Namespace
        get() = StatRegistry.NS_AVERAGE

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        val getter = context.dataProvider.asSection()

        // The whole Avg is replaced rather than changed in place, so after a load the value
        // depends only on the two stored fields.
        value = Avg(getter.getDouble("sum"), getter.getLong("count"))
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        context.dataProvider.setDouble("sum", value.sum)
        context.dataProvider.setLong("count", value.count)
    }
}

/*
 * Holds a nested Statistics collection keyed by namespace. It saves the collection as a map whose
 * ids are normalized namespace strings and whose values are sections written by StatRegistry.
 * Loading reverses this, reading each id back into a Namespace and handing each value section to
 * StatRegistry.
 */
package org.renvaro.constants.stats

import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.DataGetter
import org.renvaro.data.database.dataprovider.MappedIdSetter
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter

class GroupedStat(value: Statistics) : AbstractStat() {
    override var value = value

    override val namespace: Namespace
        get() = StatRegistry.NS_GROUP

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        // Starting from an empty Statistics keeps entries from the previous value out of the
        // reloaded one.
        value = Statistics()

        context.dataProvider.asMap(value) { _, idGetter: DataGetter, statisticGetter ->
            val namespace = Namespace.fromString(idGetter.asString()!!)

            // A null result from the registry skips that entry instead of storing it.
            StatRegistry.deserializeStat(statisticGetter!!)?.also { this.value[namespace] = it }
        }
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        context.dataProvider.setMap(value) { namespace, idSetter: MappedIdSetter, statistic ->
            idSetter.setString(namespace.asNormalizedString())

            // Each entry gets its own section, so the nested stat can use its own keys without
            // clashing with other entries.
            val section = idSetter.valueProvider.createSection()
            StatRegistry.serializeStat(statistic!!, section)
        }
    }
}

package org.renvaro.constants.stats

import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.main.KLogger
import org.renvaro.utils.math.Avg

/**
 * The kinds of stats, by their namespace, to read saved stats with. A stat is saved as a section with its kind under
 * `type` and its value in the section `value`.
 */
object StatRegistry {
    @JvmField
    val NS_AVERAGE: Namespace = Namespace.kingdoms("AVERAGE")

    @JvmField
    val NS_GROUP: Namespace = Namespace.kingdoms("GROUP")

    /**
     * Each factory makes an empty stat that deserialize then fills. A kind missing from this map
     * is skipped on load.
     */
    private val kinds: Map<Namespace, () -> Stat> = mapOf(
        CountStat.NAMESPACE to { CountStat(0) },
        NS_AVERAGE to { AverageStat(Avg(0.0, 0)) },
        NS_GROUP to { GroupedStat(Statistics()) },
    )

    @JvmStatic
    fun serializeStat(stat: Stat, setter: SectionableDataSetter) {
        // The normalized string must be readable by Namespace.fromString, or deserializeStat will
        // not find the kind.
        setter.setString("type", stat.namespace.asNormalizedString())
        stat.serialize(SerializationContext(setter.createSection("value")))
    }

    /**
     * @return null, after a warning, if the stat is of an unknown kind.
     */
    @JvmStatic
    fun deserializeStat(getter: SectionableDataGetter): Stat? {
        val type = getter.getString("type")
        // A missing type is null and is treated like an unknown one.
        val kind = type?.let { kinds[Namespace.fromString(it)] }
        if (kind == null) {
            KLogger.warn("Skipping a stat of unknown type: $type")
            return null
        }
        // A fresh instance for every saved stat, so loaded stats never share state.
        val stat = kind()
        stat.deserialize(DeserializationContext(getter["value"]))
        return stat
    }
}

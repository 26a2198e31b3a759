/*
 * Saves the statistics, audit logs and metadata shared by keyed kingdoms objects, and loads them
 * back in the same order. Statistics and flags are stored as maps keyed by normalized namespace
 * strings. Each statistic value gets its own section through StatRegistry, while each flag value
 * is a plain boolean. Logs and metadata are handed to DataHandlerLogs and DataHandlerMetadata.
 */
package org.renvaro.data.handlers

import java.util.HashMap

import org.renvaro.constants.base.KeyedKingdomsObject
import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.namespace.NamespacedFlags
import org.renvaro.constants.stats.Stat
import org.renvaro.constants.stats.StatRegistry
import org.renvaro.constants.stats.Statistics
import org.renvaro.data.database.dataprovider.DataGetter
import org.renvaro.data.database.dataprovider.MappedIdSetter
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.data.history.DataVersion

object DataHandlerKingdomsObject {
    @JvmStatic
    fun save(setter: SectionableDataSetter, obj: KeyedKingdomsObject<*>) {
        // Statistics are written under the "statistics" section, which is the same key loadStats
        // opens on the parent getter.
        saveStats(
            setter["statistics"],
            obj.statistics,
        )
        DataHandlerLogs.save(setter, obj.logs, obj)
        DataHandlerMetadata.serializeMetadata(setter, obj)
    }

    @JvmStatic
    fun load(getter: SectionableDataGetter, obj: KeyedKingdomsObject<*>) {
        // For VERSION_0 data the statistics are not read, so obj keeps the statistics it was
        // constructed with.
        if (DataVersion.getCurrentVersion() != DataVersion.VERSION_0)
            obj.statistics = loadStats(getter)
        obj.logs = DataHandlerLogs.load(getter, obj)
        DataHandlerMetadata.deserializeMetadata(getter, obj)
    }

    @JvmStatic
    fun saveStats(setter: SectionableDataSetter, statistics: Statistics) {
        setter.setMap(statistics, this::saveStat)
    }

    @JvmStatic
    fun loadStats(getter: SectionableDataGetter): Statistics {
        val statistics = Statistics()
        // loadStat puts each entry into the new Statistics object, and that object is what gets
        // returned, not the HashMap passed to asMap.
        getter["statistics"].asMap(HashMap<Namespace, Stat>(), { map, data, getter -> loadStat(statistics, map, data, getter) })
        return statistics
    }

    @JvmStatic
    fun saveFlags(setter: SectionableDataSetter, flags: NamespacedFlags) {
        setter.setMap(flags, this::saveFlag)
    }

    @JvmStatic
    fun loadFlags(getter: SectionableDataGetter, flags: NamespacedFlags): NamespacedFlags {
        val otherFlags = NamespacedFlags(flags)
        getter.asMap(HashMap<Namespace, Boolean>()) { map, data, getter -> loadFlag(otherFlags, map, data, getter) }
        return otherFlags
    }

    private fun saveStat(namespace: Namespace, setter: MappedIdSetter, stat: Stat) {
        // The map key is stored as the normalized namespace string, which Namespace.fromString
        // turns back into the key in loadStat and loadFlag.
        setter.setString(namespace.asNormalizedString())
        StatRegistry.serializeStat(stat, setter.valueProvider.createSection())
    }

    private fun loadStat(statistics: Statistics, map: HashMap<Namespace, Stat>, getter: DataGetter, getter2: SectionableDataGetter) {
        val key = Namespace.fromString(getter.asString())
        statistics[key] = StatRegistry.deserializeStat(getter2)
    }

    private fun saveFlag(namespace: Namespace, setter: MappedIdSetter, isBuiltIn: Boolean) {
        setter.setString(namespace.asNormalizedString())
        // Flag values are plain booleans, so unlike saveStat no section is created for them.
        setter.valueProvider.setBoolean(isBuiltIn)
    }

    private fun loadFlag(flags: NamespacedFlags, map: HashMap<Namespace, Boolean>, getter: DataGetter, getter2: SectionableDataGetter) {
        val key = Namespace.fromString(getter.asString())
        flags[key] = getter2.asBoolean()
    }
}

/*
 * Persists the single KingdomsGlobals record. save writes scalar fields under fixed keys and
 * writes two maps through per-entry callbacks, and load reads the same keys back into a new
 * KingdomsGlobals. The companion's private functions are those callbacks. Keys in save and load
 * must stay identical or reloading fails.
 */
package org.renvaro.data.handlers

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.renvaro.constants.KingdomsGlobals
import org.renvaro.data.database.dataprovider.DataGetter
import org.renvaro.data.database.dataprovider.MappedIdSetter
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.data.handlers.abstraction.SingularDataHandler
import org.renvaro.data.history.DataVersion
import org.renvaro.main.Kingdoms
import org.renvaro.main.PluginState

class DataHandlerGlobals : SingularDataHandler<KingdomsGlobals>(
    SQLDataHandlerProperties()
) {
    companion object {
        @JvmField
        val INSTANCE = DataHandlerGlobals()

        /**
         * Map-entry writer: the key goes through the setter itself and the value through its
         * valueProvider; putLongEntry does the same for Long values.
         */
        private fun putStringEntry(
            key: String,
            setter: MappedIdSetter,
            value: String
        ) {
            setter.setString(key)
            setter.valueProvider.setString(value)
        }

        private fun putLongEntry(
            key: String,
            setter: MappedIdSetter,
            value: Long
        ) {
            setter.setString(key)
            setter.valueProvider.setLong(value)
        }

        /**
         * Reader paired with putStringEntry; the !! calls throw if a stored key or value reads as
         * null, which aborts the whole load.
         */
        private fun readStringStringMap(
            map: HashMap<String, String>,
            getter: DataGetter,
            value: SectionableDataGetter
        ) {
            val key = getter.asString()!!
            val value = value.asString()!!
            map[key] = value
        }

        private fun readStringLongMap(
            map: ConcurrentHashMap<String, Long>,
            getter: DataGetter,
            value: SectionableDataGetter
        ) {
            val key = getter.asString()!!
            val value = value.asLong()
            map[key] = value
        }
    }


    override fun save(setter: SectionableDataSetter, globals: KingdomsGlobals) {
        // Stored as the enum ordinal, so load indexes DataVersion.values() with it; reordering or
        // inserting DataVersion constants changes which version old data maps to.
        setter.setInt("version", globals.version.ordinal)
        setter.setLong("lastStart", globals.lastStart)
        // Takes the live plugin state rather than a field of globals, so the stored name is the
        // state at save time.
        setter.setString("lastState", Kingdoms.get().state.name)
        setter.setLong("lastDisable", globals.lastDisable)
        setter.setString("lastKingdomsVersion", globals.lastKingdomsVersion)
        setter.setString("lastServerVersion", globals.lastServerVersion)
        setter.get("installedAddons").setMap(globals.installedAddons, Companion::putStringEntry)
        setter.get("stocks").setMap(globals.stocks, Companion::putLongEntry)
    }

    override fun load(getter: SectionableDataGetter): KingdomsGlobals {
        val version = DataVersion.values()[getter.getInt("version")]
        val lastState = getter.getString("lastState")
        // valueOf throws if the stored name is not a PluginState constant, and !! throws if
        // lastState was absent.
        val state = PluginState.valueOf(lastState!!)
        val lastStart = getter.getLong("lastStart")
        val lastDisable = getter.getLong("lastDisable")
        val lastKingdomsVersion = getter.getString("lastKingdomsVersion")!!
        val lastServerVersion = getter.getString("lastServerVersion")!!

        return KingdomsGlobals(
            version,
            state,
            lastStart,
            lastDisable,
            lastServerVersion,
            lastKingdomsVersion,
            getter.get("installedAddons")
                .asMap(HashMap(), Companion::readStringStringMap),
            getter.get("stocks").asMap(ConcurrentHashMap(), Companion::readStringLongMap),
        )
    }
}

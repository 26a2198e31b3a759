/*
 * Writes an object's audit logs as a collection of sections under "logs" and rebuilds them on
 * load. Each section holds the log's normalized namespace. On load that namespace selects a
 * provider from the audit log registry, which constructs an empty log that then deserializes its
 * own fields.
 */
package org.renvaro.data.handlers

import java.util.ArrayList
import java.util.LinkedList

import org.renvaro.constants.group.model.logs.AuditLog
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms

object DataHandlerLogs {
    @JvmStatic
    fun load(getter: SectionableDataGetter, obj: Any): LinkedList<AuditLog> {
        return getter["logs"].asCollection(LinkedList<AuditLog>(), { collection, getter -> loadLog(obj, collection, getter) }) as LinkedList<AuditLog>
    }

    @JvmStatic
    fun save(setter: SectionableDataSetter, list: LinkedList<AuditLog>, obj: Any) {
        // The sections are written from an ArrayList copy of the list, not from the LinkedList
        // passed in.
        val list = ArrayList(list)
        setter["logs"].setCollection(list, ::saveLog)
    }

    private fun loadLog(obj: Any, list: LinkedList<AuditLog>, getter: SectionableDataGetter) {
        val namespace = Namespace.fromString(getter["namespace"].asString())
        val provider = Kingdoms.get()
            .auditLogRegistry
            .getRegistered(namespace)

        if (provider == null)
            // An unknown namespace logs a warning and skips only this entry, because the return
            // leaves loadLog and the remaining logs still load.
            KLogger.warn("No log provider found for '$namespace' for $obj").let { return }

        try {
            val log = provider.construct()
            log.deserialize(DeserializationContext(getter))
            list.add(log)
        } catch (e: Throwable) {
            KLogger.error("Error while deserializing ${namespace.asString()} log:")
            e.printStackTrace()
        }
    }

    private fun saveLog(setter: SectionCreatableDataSetter, log: AuditLog) {
        val setter = setter.createSection()
        // loadLog reads this key back to choose the provider, so a log whose namespace is not
        // registered at load time is skipped.
        setter.setString("namespace", log.provider.namespace.asNormalizedString())
        log.serialize(SerializationContext(setter))
    }
}

/*
 * Gathers, once, the schema statements that each data manager needs for the initial data version,
 * and applies them to an out-of-date database. The object's initializer has a ChangeCollector
 * gather column statements from the helper functions, each tied to the managers it applies to, and
 * stores them in HISTORY. convertDatabase first zips a backup. It then walks from the stored
 * version towards LATEST, and for each manager it loads all data, runs that manager's statements
 * on SQL databases and saves everything back. Success records LATEST as the current version; any
 * throwable marks the data as corrupted and returns false.
 */
package org.renvaro.data.history

import org.renvaro.data.centers.DataCenter
import org.renvaro.data.centers.KingdomsDataCenter
import org.renvaro.data.database.sql.DatabaseType
import org.renvaro.data.database.sql.base.SQLDatabase
import org.renvaro.data.database.sql.statements.SQLColumn
import org.renvaro.data.database.sql.statements.SQLColumnAdd
import org.renvaro.data.database.sql.statements.SQLColumnChange
import org.renvaro.data.database.sql.statements.SQLColumnModify
import org.renvaro.data.database.sql.statements.SQLColumnRemove
import org.renvaro.data.database.sql.statements.SQLStatement
import org.renvaro.data.managers.base.DataManager
import org.renvaro.locale.MessageHandler
import org.renvaro.main.Kingdoms
import org.renvaro.main.KingdomsGlobalsCenter
import org.renvaro.managers.TempKingdomsFolder
import org.renvaro.managers.backup.FolderZipper
import org.renvaro.managers.backup.KingdomsBackup
import org.renvaro.utils.fs.FSUtil
import org.renvaro.utils.internal.enumeration.QuickEnumMap
import org.renvaro.utils.time.TimeFormatter

object DataStructureHistory {
    /**
     * HISTORY is declared before the init block, so it already exists when that block writes into
     * it, because Kotlin runs initializers in source order.
     */
    @JvmField
    val HISTORY: MutableMap<DataVersion, DataStructureChanges> = QuickEnumMap<DataVersion, DataStructureChanges>(DataVersion.values())

    /**
     * Runs on first access to this object, so the plugin's data center must already be set; its
     * manager instances are the ones the statements get tied to.
     */
    init {
        // Initial version.
        val center = Kingdoms.get().dataCenter
        val collector = ChangeCollector()
        defineChanges(center, collector)
        HISTORY[DataVersion.VERSION_0] = DataStructureChanges(DataVersion.VERSION_0, collector.allStatements)
    }

    @JvmStatic
    fun convertDatabase(): Boolean {
        val currentVersion = DataVersion.getCurrentVersion()
        // Data that are already current skip both the backup and the conversion, and count as
        // success.
        if (currentVersion === DataVersion.LATEST) {
            return true
        }

        val dataCenter: DataCenter = Kingdoms.get().dataCenter

        MessageHandler.sendConsolePluginMessage("&8----- &2Data Conversion &8-----")
        MessageHandler.sendConsolePluginMessage("&2You're using an old data format &9$currentVersion&2, updating to &2${DataVersion.LATEST}")

        MessageHandler.sendConsolePluginMessage("&2Taking a backup first...")
        val oldLocation = TempKingdomsFolder.getOrCreateFolder("backup")
        // The backup goes into a temporary folder first and is then zipped into a new slot under
        // the backups folder, named after the version being converted from.
        val newLocation = FSUtil.findSlotForCounterFile(KingdomsBackup.BACKUPS_FOLDER, "data-conversion-" + DataVersion.getCurrentVersion(), "zip")
        KingdomsBackup.backupData(oldLocation)
        MessageHandler.sendConsolePluginMessage("&2Zipping backup files from &6$oldLocation &8-> &6$newLocation")
        FolderZipper.zip(null, oldLocation, newLocation)

        // Each pass applies HISTORY[i] and then advances; the loop stops once i is LATEST, so
        // LATEST's own entry is never applied. For example, if VERSION_0.next() is LATEST, only
        // VERSION_0's statements run.
        var i = currentVersion
        val converted = try {
            while (true) {
                MessageHandler.sendConsolePluginMessage("  &8| &2Beginning the conversion of &7$i...")
                // Every version from the current one up to, but not including, LATEST needs an
                // entry in HISTORY; a missing entry throws here, and the outer catch reports a
                // failed conversion.
                val changes = HISTORY[i]!!
                for (manager in dataCenter.allDataManagers) {
                    val managerChanges = changes.findChangesFor(manager)
                    // Managers that have no statements for this version are neither loaded nor
                    // saved.
                    if (managerChanges.isEmpty()) {
                        MessageHandler.sendConsolePluginMessage("    &8+ &9No changes found for &7$manager &9data, skipping...")
                        continue
                    }

                    val count = manager.database.count()
                    // The raw estimate is the row count times 50, so 6000 rows give 300000; the
                    // estimate is printed only when there are more than 5000 rows.
                    val eta = TimeFormatter.ofRaw(count * 50L)
                    val etaFormat = if (count > 5000) " &8(&6ETA&8: &2$eta&8)" else ""
                    MessageHandler.sendConsolePluginMessage("    &8+ &9Loading &7$manager &9data... &8(&2$count&8)$etaFormat")
                    // Data are loaded before the statements alter the table and saved only
                    // afterwards, so rows read under the old columns are written back under the
                    // new ones.
                    manager.loadAllData(true)
                    MessageHandler.sendConsolePluginMessage("      &8- &6Loaded &7${manager.loadedCount()} &6data. Converting...")

                    val database = manager.database
                    // Only SQL databases receive the statements; managers on other database types
                    // are still loaded and saved.
                    if (database is SQLDatabase<*, *>) {
                        for (change in managerChanges) {
                            try {
                                database.executeStatement(change.statement)
                            } catch (e: Throwable) {
                                // The wrapper names the failing change and manager; the rethrow
                                // reaches the outer catch and ends the whole run, and statements
                                // already executed are not undone here.
                                throw IllegalStateException("Error while applying conversion $change to $manager", e)
                            }
                        }
                    }


                    MessageHandler.sendConsolePluginMessage("      &8- &6Conversion complete. Saving all data...$etaFormat")
                    manager.saveAll(false)
                    MessageHandler.sendConsolePluginMessage("      &8- &6Saved.")
                }

                i = i.next()
                if (i.isLatest) break
            }

            // The new version is stored only after every manager succeeded, so a failed run keeps
            // the old version.
            DataVersion.setCurrentVersion(DataVersion.LATEST, false)
            MessageHandler.sendConsolePluginMessage("&2Data migration done. New data format&8: &9${DataVersion.getCurrentVersion()}")

            // Reset the data center to fix MySQL bugs.
            if (dataCenter.databaseType === DatabaseType.MySQL) {
                MessageHandler.sendConsolePluginMessage("&3Detected MySQL database. Refactoring data center (due to bugs in MySQL connector)")

                // The old data center is closed and replaced by a fresh default one, while the
                // local dataCenter still refers to the closed instance.
                Kingdoms.get().dataCenter.close()
                Kingdoms.get().setDataCenter(KingdomsDataCenter.createDefault())

                MessageHandler.sendConsolePluginMessage("&3Data center refactoring done.")
            }

            true
        } catch (ex: Throwable) {
            MessageHandler.sendConsolePluginMessage("&cvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv")
            MessageHandler.sendConsolePluginMessage("&4Data conversion failed. Your current data is considered corrupted. Please do not reuse the current data on your server.")
            MessageHandler.sendConsolePluginMessage("&c^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^")
            ex.printStackTrace()
            KingdomsGlobalsCenter.get()["corrupted-data"] = "DATA_CONVERSION"
            KingdomsGlobalsCenter.queryUpdate()
            false
        }

        MessageHandler.sendConsolePluginMessage("&8----- &2Data Conversion &8-----")
        return converted
    }

    /**
     * These helpers return Any because their results can be single statements, arrays or lists,
     * and ChangeCollector flattens them.
     */
    private fun statisticsColumnAdd(): Any =
            SQLColumnAdd(SQLColumn("statistics", "JSON", true))

    private fun flagsColumnAdd(): Any =
            SQLColumnAdd(SQLColumn("flags", "JSON", true))

    private fun donationColumnModify(): Any {
        return arrayOf<Any>(SQLColumnModify(SQLColumn("totalDonations", "DOUBLE", false)),
                SQLColumnModify(SQLColumn("lastDonationAmount", "DOUBLE", false)))
    }

    /**
     * This flattens to twelve statements per manager: one modify, four adds, and seven removes
     * from the list nested inside the array.
     */
    private fun kingdomChanges(): Any = arrayOf<Any>(
            SQLColumnModify(SQLColumn("resourcePoints", "DOUBLE", false)),

            SQLColumnAdd(SQLColumn("level", "INT", false), 1),
            SQLColumnAdd(SQLColumn("taxes", "JSON", true)),
            SQLColumnAdd(SQLColumn("colors", "JSON", true)),
            SQLColumnAdd(SQLColumn("banner", "JSON", true)),

            arrayOf("requiresInvite",
                    "publicHome",
                    "permanent",
                    "hidden",
                    "publicHomeCost",
                    "tax",
                    "color").map { SQLColumnRemove(it) }
    )

    private fun playerChanges(): Any = arrayOf<SQLColumnChange>(
            SQLColumnRemove("pacifist"),
            SQLColumnModify(SQLColumn("king", "UUID", true))
    )

    /**
     * Each addStatements call forms one group in the order shown; for example, statisticsColumnAdd
     * over five managers yields a group of five associated statements.
     */
    private fun defineChanges(center: KingdomsDataCenter, collector: ChangeCollector) {
        collector.addStatements(arrayOf(center.kingdomManager,
                center.nationManager,
                center.kingdomPlayerManager,
                center.landManager,
                center.mtg),
                ::statisticsColumnAdd)
        collector.addStatements(arrayOf(center.kingdomManager,
                center.nationManager,
                center.kingdomPlayerManager),
                ::flagsColumnAdd)

        // The lambda below keeps only the statement of each pair, and addStatements ties it to the
        // manager again.
        val changes = arrayOf("pvp",
                "spy",
                "admin",
                "sneakMode",
                "markers").map { SQLColumnRemove(it).associateTo(center.kingdomPlayerManager) }
        collector.addStatements(arrayOf(center.kingdomPlayerManager)) { changes.map { it.statement } }
        collector.addStatements(arrayOf(center.kingdomPlayerManager),
                ::donationColumnModify)
        collector.addStatements(arrayOf(center.kingdomManager, center.nationManager), ::kingdomChanges)
        collector.addStatements(arrayOf(center.kingdomManager), ::playerChanges)
    }

    /**
     * Collects one statement group per addStatements call and exposes all groups as one flat list
     * in the order they were added.
     */
    private class ChangeCollector {
        private val statements: MutableList<Array<SQLAssociatedStatement>> = ArrayList()

        // Recursively unwraps iterables and arrays into a single flat list.
        private fun <T> flattenInto(value: Any, flat: MutableList<T>) {
            // Iterables and arrays are walked recursively, and a null element throws on the !!.
            if (value is Iterable<*>) {
                for (v in value) {
                    flattenInto(v!!, flat)
                }
            } else if (value is Array<*>) {
                for (v in value) {
                    flattenInto(v!!, flat)
                }
            } else {
                // The cast to T is unchecked under erasure, so a value of the wrong type fails
                // only where it is later used as that type, such as the associateTo call in
                // addStatements.
                flat.add(value as T)
            }
        }

        private fun <T> flatten(vararg values: Any): List<T> {
            // values.size is only the initial capacity; nested items can make the list grow past
            // it.
            val flat = ArrayList<T>(values.size)
            for (value in values) {
                flattenInto(value, flat)
            }

            return flat
        }

        /**
         * The flat list is recomputed on each read: the group list is one Iterable argument and
         * each group is an array, which yields every associated statement in group order.
         */
        val allStatements: List<SQLAssociatedStatement>
            get() = flatten<SQLAssociatedStatement>(statements)

        fun addStatements(managers: Array<DataManager<*>>, statements: () -> Any) {
            val associated: MutableCollection<SQLAssociatedStatement> = ArrayList()
            for (manager in managers) {
                // The supplier is called once per manager, so each manager gets statements from a
                // separate call.
                val l: List<SQLStatement> = flatten<SQLStatement>(statements())
                val statementCollection: MutableCollection<SQLAssociatedStatement> = ArrayList(l.size)
                for (sqlStatement in l) {
                    statementCollection.add(sqlStatement.associateTo(manager))
                }
                associated.addAll(statementCollection)
            }
            // All statements from this call, across every listed manager, are stored together as
            // one array group.
            this.statements.add(associated.toTypedArray())
        }
    }
}

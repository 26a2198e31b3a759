/*
 * Holds one version's schema statements and selects the ones tied to a given manager by reference
 * identity.
 */
package org.renvaro.data.history

import org.renvaro.data.managers.base.DataManager

open class DataStructureChanges(val version: DataVersion, val changes: List<SQLAssociatedStatement>) {
    fun findChangesFor(manager: DataManager<*>): List<SQLAssociatedStatement> = this.changes.filter { it.dataManager === manager }
}

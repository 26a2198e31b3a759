/*
 * Summarizes a data manager as its displayName with its size() in parentheses, such as name(3).
 */
package org.renvaro.commands.general.misc

import org.renvaro.data.managers.base.DataManager

internal object CommandAboutManagerSummary : (DataManager<*>) -> CharSequence {
    override fun invoke(manager: DataManager<*>): CharSequence =
        manager.displayName + '(' + manager.size() + ')'
}

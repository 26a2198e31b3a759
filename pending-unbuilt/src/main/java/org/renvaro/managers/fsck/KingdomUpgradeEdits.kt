/*
 * Supplies placeholders for a kingdom upgrade: the kingdom as context and its id, the upgrade's
 * dataName, and the level passed to the constructor, which is written as given.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.upgradable.StandardKingdomUpgrade
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

internal class KingdomUpgradeEdits(private val kingdom: Kingdom, private val upgrade: StandardKingdomUpgrade, private val level: Int) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.withContext(kingdom).raw("kingdom_id", kingdom.id).raw("upgrade", upgrade.dataName).raw("level", level)
    }
}

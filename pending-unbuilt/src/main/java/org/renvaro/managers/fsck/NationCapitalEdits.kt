/*
 * Supplies placeholders for a nation's capital change: the new capital kingdom sets the context
 * and its id fills new_capital_id, while the previous capital's UUID comes from the constructor.
 */
package org.renvaro.managers.fsck

import java.util.UUID

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.Nation
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

internal class NationCapitalEdits(private val kingdom: Kingdom, private val nation: Nation, private val oldCapitalId: UUID) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.withContext(kingdom)
            .raw("nation_id", nation.id)
            .raw("old_capital_id", oldCapitalId)
            .raw("new_capital_id", kingdom.id)
    }
}

/*
 * Supplies placeholders for a nation alone: the nation becomes the builder's context and its id
 * fills nation_id.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Nation
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

internal class NationEdits(private val nation: Nation) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.withContext(nation)
        builder.raw("nation_id", nation.id)
    }
}

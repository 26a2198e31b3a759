/*
 * Supplies placeholders for a group's ranks: the group as context, its name and id, and the ranks
 * collection rendered by its own toString.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Group
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

internal class GroupRanksEdits(private val group: Group) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.withContext(group)
            .raw("name", group.name)
            .raw("id", group.id)
            .raw("ranks", group.ranks.toString())
    }
}

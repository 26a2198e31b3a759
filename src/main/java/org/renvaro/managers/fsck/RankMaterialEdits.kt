/*
 * Supplies placeholders for a rank's material within a group: the group as context, the rank's
 * short string form and its material's name.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.Rank
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

internal class RankMaterialEdits(private val group: Group, private val rank: Rank) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.withContext(group)
            .raw("rank", rank.toShortString())
            .raw("material", rank.material.name)
    }
}

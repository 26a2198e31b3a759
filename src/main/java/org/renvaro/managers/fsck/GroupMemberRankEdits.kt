/*
 * Supplies placeholders for a group member's rank node: the group as context, its name and id, the
 * player's name and UUID, and the node string as given.
 */
package org.renvaro.managers.fsck

import org.bukkit.OfflinePlayer
import org.renvaro.constants.group.Group
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

internal class GroupMemberRankEdits(private val group: Group, private val player: OfflinePlayer, private val node: String) :
    (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.withContext(group)
            .raw("name", group.name)
            .raw("id", group.id)
            .raw("player", player.name)
            .raw("player_id", player.uniqueId)
            .raw("node", node)
    }
}

/*
 * Supplies placeholders for a group and a list of players; the players are joined with
 * OfflinePlayerFormatter and a {$sep} separator and go through parse, unlike the raw name and id.
 */
package org.renvaro.managers.fsck

import org.bukkit.OfflinePlayer
import org.renvaro.constants.group.Group
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

internal class GroupPlayersEdits(private val group: Group, private val players: List<OfflinePlayer>) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.withContext(group)
            .raw("name", group.name)
            .raw("id", group.id)
            .parse("players", players.joinToString("{\$sep}, ", transform = OfflinePlayerFormatter))
    }
}

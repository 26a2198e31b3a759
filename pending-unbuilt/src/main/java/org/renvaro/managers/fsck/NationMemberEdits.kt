/*
 * Supplies placeholders for a player's nation membership with the player's offline player as
 * context; a missing nation rank node is written as the literal text null.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Nation
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

internal class NationMemberEdits(private val player: KingdomPlayer, private val nation: Nation) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.withContext(player.offlinePlayer)
            .raw("nation_id", nation.id)
            .raw("player_id", player.id)
            .raw("rank", player.nationRankNode ?: "null")
    }
}

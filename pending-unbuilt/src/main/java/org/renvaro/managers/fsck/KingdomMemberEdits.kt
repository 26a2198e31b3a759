/*
 * Supplies placeholders that pair a kingdom with a player: the kingdom becomes the builder's
 * context, and both ids are added through chained raw calls on the returned builder.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

internal class KingdomMemberEdits(private val kingdom: Kingdom, private val player: KingdomPlayer) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.withContext(kingdom).raw("kingdom_id", kingdom.id)
            .raw("player_id", player.id)
    }
}

/*
 * Supplies placeholders for a player's UUID entry: the player's offline player sets the context,
 * and the uuid placeholder takes the constructor's value.
 */
package org.renvaro.managers.fsck

import java.util.UUID

import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

internal class PlayerUuidEdits(private val player: KingdomPlayer, private val uuid: UUID) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        builder.withContext(player.offlinePlayer)
        builder.raw("uuid", uuid)
    }
}

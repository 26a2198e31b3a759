package org.renvaro.managers.fsck

import java.util.UUID

import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.provider.MessageBuilder

internal class PlayerUuidEdits(private val player: KingdomPlayer, private val uuid: UUID) : (MessageBuilder) -> Unit {

    override fun invoke(builder: MessageBuilder) {
        builder.withContext(player.offlinePlayer)
        builder.raw("uuid", uuid)
    }
}

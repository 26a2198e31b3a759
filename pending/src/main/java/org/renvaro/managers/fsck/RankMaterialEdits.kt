package org.renvaro.managers.fsck

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.Rank
import org.renvaro.locale.provider.MessageBuilder

/**
 * Adds a rank's short form and the name of its material under group context.
 */
internal class RankMaterialEdits(private val group: Group, private val rank: Rank) : (MessageBuilder) -> Unit {

    override fun invoke(builder: MessageBuilder) {
        builder.withContext(group)
            .raw("rank", rank.toShortString())
            .raw("material", rank.material.name)
    }
}

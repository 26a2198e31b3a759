package org.renvaro.managers.fsck

import org.renvaro.constants.group.Nation
import org.renvaro.locale.provider.MessageBuilder

/**
 * Sets the nation as message context and adds its id.
 */
internal class NationEdits(private val nation: Nation) : (MessageBuilder) -> Unit {

    override fun invoke(builder: MessageBuilder) {
        builder.withContext(nation)
        builder.raw("nation_id", nation.id)
    }
}

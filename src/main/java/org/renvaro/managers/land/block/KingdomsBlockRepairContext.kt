/*
 * Repair context whose placeholder provider comes from the repaired block. Because of the cast, a
 * block type that is not a CascadingMessageContextProvider makes construction fail with
 * ClassCastException.
 */
package org.renvaro.managers.land.block

import org.renvaro.constants.land.KingdomBlock
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.locale.provider.CascadingMessageContextProvider

open class KingdomsBlockRepairContext<T: KingdomBlock>(
    player: KingdomPlayer,
    val block: T
) : KingdomsBlockContext(player) {
    override val messageContext: MessagePlaceholderProvider = (block as CascadingMessageContextProvider).messageContext
}

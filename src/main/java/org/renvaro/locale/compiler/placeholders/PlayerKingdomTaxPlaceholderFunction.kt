/*
 * Supplies the tax the player's kingdom sets for their offline player, rounded to two digits, or
 * null without a player.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1
import org.renvaro.utils.MathUtils

class PlayerKingdomTaxPlaceholderFunction : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        val player = context.player
        if (player != null) {
            // A player without a kingdom has no tax, so the placeholder resolves to null instead.
            val kingdom = player.kingdom ?: return null
            return MathUtils.roundToDigits(kingdom.getTax(player.offlinePlayer), 2)
        }
        return null
    }
}

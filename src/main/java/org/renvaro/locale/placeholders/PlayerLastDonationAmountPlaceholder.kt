/*
 * Resolves a placeholder to the last donation amount of the context's player.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

/**
 * {@link Function} -> context.player.getLastDonationAmount()
 **/
class PlayerLastDonationAmountPlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, Int?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Int? {
        val p = context.player
        // The stored amount goes through toInt so the placeholder yields an Int; with no player
        // the result is null.
        return if (p != null) p.lastDonationAmount.toInt() else null
    }
}

/*
 * Resolves a placeholder to the total donations of the context's player.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

/**
 * {@link Function} -> context.player.getTotalDonations()
 **/
class PlayerTotalDonationsPlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, Double?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Double? {
        val p = context.player
        // The total is returned as a Double, and as null when the context carries no player.
        return if (p != null) p.totalDonations else null
    }
}

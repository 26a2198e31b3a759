/*
 * Resolves a placeholder to the last donation time of the context's player.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

/**
 * {@link Function} -> context.player.getLastDonationTime()
 **/
class PlayerLastDonationTimePlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, Long?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Long? {
        val p = context.player
        // The value is passed on unformatted as a Long, and is null when the context has no
        // player.
        return if (p != null) p.lastDonationTime else null
    }
}

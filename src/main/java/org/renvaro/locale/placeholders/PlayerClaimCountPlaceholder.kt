/*
 * Resolves a placeholder to how many claims the context's player holds.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

/**
 * {@link Function} -> context.player.getClaims().size();
 **/
class PlayerClaimCountPlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, Int?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Int? {
        val p = context.player
        // Returns the size of the claims collection, so a player with no claims gives 0, while no
        // player gives null.
        return if (p != null) p.claims.size else null
    }
}

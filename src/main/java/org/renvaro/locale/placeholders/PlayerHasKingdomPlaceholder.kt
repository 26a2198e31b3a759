/*
 * Resolves a placeholder to whether the context's player has a kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

/**
 * {@link Function} -> context.player.hasKingdom()
 **/
class PlayerHasKingdomPlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, Boolean?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Boolean? {
        val p = context.player
        // The result has three states: true, false, or null when the context carries no player.
        return if (p != null) p.hasKingdom() else null
    }
}

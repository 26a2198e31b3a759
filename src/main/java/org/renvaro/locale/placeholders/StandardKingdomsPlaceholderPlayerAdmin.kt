/*
 * Resolves a placeholder to the context player's isAdmin flag as a boolean, or null when the
 * context carries no player.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderPlayerAdmin : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        return if (player != null) player.isAdmin else null
    }
}

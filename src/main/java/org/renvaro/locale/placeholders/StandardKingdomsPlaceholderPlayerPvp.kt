/*
 * Resolves a placeholder to the player's isPvp flag as a boolean, or null when the translation
 * context carries no player.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderPlayerPvp : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        return if (player != null) player.isPvp else null
    }
}

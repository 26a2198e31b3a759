/*
 * Resolves a placeholder to the native name of the player's language from getNativeName(), or null
 * when the context has no player.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderPlayerLanguage : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        return if (player != null) player.language.getNativeName() else null
    }
}

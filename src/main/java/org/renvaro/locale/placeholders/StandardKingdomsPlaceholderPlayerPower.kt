/*
 * Resolves a placeholder to the context player's power value, returned unchanged, or null when no
 * player is set on the context.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderPlayerPower : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        return if (player != null) player.power else null
    }
}

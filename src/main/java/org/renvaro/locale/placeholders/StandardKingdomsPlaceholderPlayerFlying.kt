/*
 * Resolves a placeholder to whether the context player is flying, read from isFlying, or null when
 * there is no player.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderPlayerFlying : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        return if (player != null) player.isFlying else null
    }
}

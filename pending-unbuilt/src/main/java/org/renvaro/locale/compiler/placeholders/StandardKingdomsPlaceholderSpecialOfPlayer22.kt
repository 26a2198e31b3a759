/*
 * Gives the color of the context player's rank, or null when the context has no player or the
 * player has no rank.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class StandardKingdomsPlaceholderSpecialOfPlayer22 : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        val rank = if (player != null) player.rank else null
        return rank?.color
    }
}

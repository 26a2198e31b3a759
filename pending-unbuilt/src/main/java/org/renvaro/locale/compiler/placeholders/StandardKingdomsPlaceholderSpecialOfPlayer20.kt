/*
 * Resolves the placeholder to the node of the context player's rank; a missing player or a missing
 * rank both yield null.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class StandardKingdomsPlaceholderSpecialOfPlayer20 : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        val rank = if (player != null) player.rank else null
        return rank?.node
    }
}

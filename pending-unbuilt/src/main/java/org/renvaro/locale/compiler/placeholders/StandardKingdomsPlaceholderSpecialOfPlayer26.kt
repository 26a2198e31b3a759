/*
 * Resolves the placeholder to the node of the context player's nationRank; either a missing player
 * or a missing nationRank yields null.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class StandardKingdomsPlaceholderSpecialOfPlayer26 : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        val nationRank = if (player != null) player.nationRank else null
        return nationRank?.node
    }
}

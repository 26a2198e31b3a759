/*
 * Resolves the placeholder to the name of the context player's nationRank; when the player or its
 * nationRank is absent, null is returned.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class StandardKingdomsPlaceholderSpecialOfPlayer27 : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        val nationRank = if (player != null) player.nationRank else null
        return nationRank?.name
    }
}

/*
 * Gives the color of the context player's nationRank, or null when the context has no player or no
 * nationRank.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class StandardKingdomsPlaceholderSpecialOfPlayer28 : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val p = ctx.player
        val nationRank = if (p != null) p.nationRank else null
        return nationRank?.color
    }
}

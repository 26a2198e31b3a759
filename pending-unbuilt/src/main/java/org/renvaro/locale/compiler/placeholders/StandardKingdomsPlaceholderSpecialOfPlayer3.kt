/*
 * Reports the Boolean from hasKingdom() for the context player, or null when the context carries
 * no player at all.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class StandardKingdomsPlaceholderSpecialOfPlayer3 : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        return if (player == null) null else player.hasKingdom()
    }
}

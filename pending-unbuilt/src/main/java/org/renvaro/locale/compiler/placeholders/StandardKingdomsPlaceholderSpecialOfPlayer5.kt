/*
 * Returns the context player's lastDonationTime value as is, or null when the context carries no
 * player to read it from.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class StandardKingdomsPlaceholderSpecialOfPlayer5 : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        return if (player == null) null else player.lastDonationTime
    }
}

/*
 * Returns the context player's lastDonationAmount value as is, or null when the context carries no
 * player to read it from.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class StandardKingdomsPlaceholderSpecialOfPlayer6 : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        return if (player == null) null else player.lastDonationAmount
    }
}

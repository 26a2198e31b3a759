/*
 * Supplies how many claims the context player holds, taken from their claims collection size, or
 * null without a player.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class PlayerClaimCountPlaceholderFunction : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        val player = context.player
        return if (player != null) player.claims.size else null
    }
}

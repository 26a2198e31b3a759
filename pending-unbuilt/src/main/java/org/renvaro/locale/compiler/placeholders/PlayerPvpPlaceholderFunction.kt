/*
 * Supplies the context player's isPvp flag as the placeholder value, or null when there is no
 * player.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class PlayerPvpPlaceholderFunction : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        val player = context.player
        return player?.isPvp
    }
}

/*
 * Supplies the nativeName of the context player's language as the placeholder value, or null when
 * there is no player.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class PlayerLanguagePlaceholderFunction : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        val player = context.player
        return if (player != null) player.language.nativeName else null
    }
}

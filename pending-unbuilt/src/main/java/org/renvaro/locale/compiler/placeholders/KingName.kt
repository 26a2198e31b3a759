/*
 * Resolves the kingdom's king to an offline player and yields that player's name, or null when
 * there is no kingdom.
 */
package org.renvaro.locale.compiler.placeholders

class KingName : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.kingdom?.let { it.getKing().getOfflinePlayer().getName(); }
    }
}

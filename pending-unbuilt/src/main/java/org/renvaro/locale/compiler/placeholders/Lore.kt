/*
 * Yields the kingdom's lore, or null when the context holds no kingdom.
 */
package org.renvaro.locale.compiler.placeholders

class Lore : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.kingdom?.getLore();
    }
}

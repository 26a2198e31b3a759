/*
 * Yields the id of the context's kingdom, or null when the context holds no kingdom.
 */
package org.renvaro.locale.compiler.placeholders

class Id : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.kingdom?.id;
    }
}

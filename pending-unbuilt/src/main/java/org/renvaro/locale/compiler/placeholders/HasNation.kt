/*
 * Yields whether the context's kingdom has a nation, or null when the context holds no kingdom.
 */
package org.renvaro.locale.compiler.placeholders

class HasNation : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.kingdom?.hasNation()
    }
}

/*
 * Yields the kingdom's isHidden flag, or null when the context holds no kingdom.
 */
package org.renvaro.locale.compiler.placeholders

class IsHidden : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.kingdom?.isHidden;
    }
}

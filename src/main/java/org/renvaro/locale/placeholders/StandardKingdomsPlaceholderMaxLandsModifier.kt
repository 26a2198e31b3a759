/*
 * Resolves a placeholder to the value of getMaxLandsModifier() on the context kingdom, passed
 * through unchanged, or null when there is no kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

internal class StandardKingdomsPlaceholderMaxLandsModifier<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(translationContext: KingdomsPlaceholderTranslationContext): Any? {
        val group = translationContext.kingdom
        return group?.getMaxLandsModifier()
    }
}

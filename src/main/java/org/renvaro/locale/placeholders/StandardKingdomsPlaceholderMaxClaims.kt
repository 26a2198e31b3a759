/*
 * Resolves a placeholder to the kingdom's getMaxClaims() value; a missing kingdom in the context
 * makes the whole result null.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

internal class StandardKingdomsPlaceholderMaxClaims<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(translationContext: KingdomsPlaceholderTranslationContext): Any? {
        val group = translationContext.kingdom
        return group?.getMaxClaims()
    }
}

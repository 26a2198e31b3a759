/*
 * Resolves a placeholder to whether the translation context's kingdom is pacifist.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

internal class StandardKingdomsPlaceholderIsPacifist27<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(translationContext: KingdomsPlaceholderTranslationContext): Any? {
        val group = translationContext.kingdom
        // Returns null, not false, when the context has no kingdom.
        return group?.isPacifist()
    }
}

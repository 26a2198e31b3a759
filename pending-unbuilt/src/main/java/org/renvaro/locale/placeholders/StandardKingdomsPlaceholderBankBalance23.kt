/*
 * Resolves a placeholder to the current bank value of the translation context's kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

internal class StandardKingdomsPlaceholderBankBalance23<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(translationContext: KingdomsPlaceholderTranslationContext): Any? {
        val group = translationContext.kingdom
        // A missing kingdom yields null instead of calling getBank().
        return group?.let { it.getBank().get() }
    }
}

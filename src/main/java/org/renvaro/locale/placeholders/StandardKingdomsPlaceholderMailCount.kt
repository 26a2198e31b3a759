/*
 * Resolves a placeholder to how many mails the context kingdom has, the size of getMails(), or
 * null when no kingdom is set.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

internal class StandardKingdomsPlaceholderMailCount<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(translationContext: KingdomsPlaceholderTranslationContext): Any? {
        val group = translationContext.kingdom
        return group?.let { it.getMails().size }
    }
}

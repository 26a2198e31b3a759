/*
 * Gives the ID value: getId() of the context's kingdom, or null when the context has no kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

internal class StandardKingdomsPlaceholderId<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(translationContext: KingdomsPlaceholderTranslationContext): Any? {
        val group = translationContext.kingdom
        return group?.getId()
    }
}

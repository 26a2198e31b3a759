/*
 * Resolves a placeholder to the total number of the kingdom's structures, the size of
 * allStructures, or null when the context has no kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderStructures<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val kingdom = context.kingdom
        if (kingdom == null) return null
        val allStructures = kingdom.allStructures
        return allStructures.size
    }
}

/*
 * Resolves a placeholder to how many structures the context's land holds, counted as the size of
 * land.structures, or null when no land is present.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderLandStructures<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val land = context.land
        if (land == null) return null
        val structures = land.structures
        return structures.size
    }
}

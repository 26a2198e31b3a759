/*
 * Resolves a placeholder to the land's since value exactly as the land object stores it, or null
 * when the translation context has no land.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderLandSince<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val land = context.land
        if (land == null) return null
        return land.since
    }
}

/*
 * Resolves a placeholder to the number of protected blocks on the context's land, taken as the
 * size of land.protectedBlocks, or null when the context carries no land.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderLandProtectedBlocks<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val land = context.land
        if (land == null) return null
        val protectedBlocks = land.protectedBlocks
        return protectedBlocks.size
    }
}

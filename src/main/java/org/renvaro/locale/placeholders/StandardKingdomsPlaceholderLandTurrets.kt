/*
 * Resolves a placeholder to the count of turrets on the context's land, taken from
 * land.turrets.size, or null when there is no land.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderLandTurrets<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val land = context.land
        if (land == null) return null
        val turrets = land.turrets
        return turrets.size
    }
}

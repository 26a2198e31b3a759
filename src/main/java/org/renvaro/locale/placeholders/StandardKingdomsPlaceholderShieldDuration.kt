/*
 * Resolves a placeholder to the kingdom shield's duration in milliseconds via toMillis(), unlike
 * the nation variant's raw duration, or null when there is no kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderShieldDuration<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val kingdom = context.kingdom
        if (kingdom == null) return null
        return kingdom.shield.duration.toMillis()
    }
}

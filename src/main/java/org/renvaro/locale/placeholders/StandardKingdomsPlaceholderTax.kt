/*
 * Resolves a placeholder to kingdom.calculateTax() passed through MathUtils.roundToDigits with 2
 * digits, or null when the translation context holds no kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function
import org.renvaro.utils.MathUtils

class StandardKingdomsPlaceholderTax<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val kingdom = context.kingdom
        if (kingdom == null) return null
        return MathUtils.roundToDigits(kingdom.calculateTax(), 2)
    }
}

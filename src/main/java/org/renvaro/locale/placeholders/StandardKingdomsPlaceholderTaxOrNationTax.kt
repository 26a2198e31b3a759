/*
 * Resolves a placeholder to the tax that applies to the kingdom. With no nation, it returns the
 * kingdom's own calculateTax() rounded to 2 digits by MathUtils.roundToDigits; with a nation, it
 * returns whatever nation.getTax(kingdom) gives. It returns null when there is no kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function
import org.renvaro.utils.MathUtils

class StandardKingdomsPlaceholderTaxOrNationTax<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val kingdom = context.kingdom
        if (kingdom == null) return null
        val nation = kingdom.nation ?: return MathUtils.roundToDigits(kingdom.calculateTax(), 2)
        return nation.getTax(kingdom)
    }
}

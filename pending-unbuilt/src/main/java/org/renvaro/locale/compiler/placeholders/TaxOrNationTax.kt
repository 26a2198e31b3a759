/*
 * Yields the kingdom's own calculateTax result rounded to two digits when it has no nation.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.utils.MathUtils

class TaxOrNationTax : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.kingdom?.run {
            val nation = nation;

            // With a nation, the nation's getTax result for this kingdom is returned as given,
            // without rounding.
            return@run if (nation == null) { MathUtils.roundToDigits(calculateTax(), 2); } else { nation.getTax(this); };
        };
    }
}

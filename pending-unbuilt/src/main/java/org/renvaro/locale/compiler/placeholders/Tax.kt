/*
 * Yields the kingdom's calculateTax result rounded to two digits, or null when the context holds
 * no kingdom.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.utils.MathUtils

class Tax : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        val context = context.kingdom;
        return context?.run { MathUtils.roundToDigits(calculateTax(), 2); };
    }
}

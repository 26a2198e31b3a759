/*
 * Yields the tax that the kingdom's nation sets for this kingdom, rounded to two digits, or null
 * when either the kingdom or its nation is absent.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.utils.MathUtils

class NationTax : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        // The kingdom is kept in a local so that the non-null value can be passed to the nation's
        // getTax.
        val kingdom = context.kingdom;
        return kingdom?.nation?.run { MathUtils.roundToDigits(getTax(kingdom), 2); };
    }
}

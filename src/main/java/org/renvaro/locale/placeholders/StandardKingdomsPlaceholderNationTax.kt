/*
 * Resolves a placeholder to nation.getTax(kingdom), rounded by MathUtils.roundToDigits to 2
 * digits. It starts from the context kingdom, so a missing kingdom or a kingdom without a nation
 * gives null.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function
import org.renvaro.utils.MathUtils

class StandardKingdomsPlaceholderNationTax<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val kingdom = context.kingdom
        if (kingdom == null) return null
        val nation = kingdom.nation ?: return null
        return MathUtils.roundToDigits(nation.getTax(kingdom), 2)
    }
}

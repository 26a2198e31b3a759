/*
 * Resolves a placeholder to nation.calculateTax() passed through MathUtils.roundToDigits with 2
 * digits, or null when the translation context has no nation.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

import org.renvaro.utils.MathUtils

class StandardKingdomsPlaceholderNationServerTax : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val nation = ctx.nation
        return if (nation != null) MathUtils.roundToDigits(nation.calculateTax(), 2) else null
    }
}

/*
 * Resolves a placeholder to the public home tax as text. It returns the originalString of the tax
 * found through kingdom.kingdom.getTax for DefaultTaxes.PUBLIC_HOME, the string "0" when no such
 * tax exists, and null when there is no kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function
import org.renvaro.constants.namespaces.DefaultTaxes

class StandardKingdomsPlaceholderPublicHomeTax<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val kingdom = context.kingdom
        if (kingdom == null) return null
        val publicHomeTax =
            kingdom.kingdom.getTax(DefaultTaxes.PUBLIC_HOME) ?: return "0"
        return publicHomeTax.originalString!!
    }
}

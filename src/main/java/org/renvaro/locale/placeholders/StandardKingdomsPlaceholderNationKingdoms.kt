/*
 * Resolves a placeholder to how many kingdoms belong to the context nation, the size of
 * nation.kingdoms, or null when no nation is present.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderNationKingdoms<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val nation = context.nation
        if (nation == null) return null
        val kingdoms = nation.kingdoms
        return kingdoms.size
    }
}

/*
 * Resolves a placeholder to the nation's value in the nation manager's "default" top data, or null
 * when the context has no nation.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function
import org.renvaro.main.Kingdoms

class StandardKingdomsPlaceholderNationTop<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val nation = context.nation
        if (nation == null) return null
        // When no default top data exists, the method returns a fixed error string instead of
        // null.
        val topData = Kingdoms.get().dataCenter.nationManager
            .getTopData("default") ?: return "UNKNOWN NATIONAL DEFAULT TOP DATA"
        return topData.getTopValueOf(nation)
    }
}

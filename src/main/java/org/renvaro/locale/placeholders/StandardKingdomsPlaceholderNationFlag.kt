/*
 * Resolves a placeholder to the nation's flag value exactly as stored, or null when the
 * translation context has no nation.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderNationFlag : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val nation = ctx.nation
        return if (nation != null) nation.flag else null
    }
}

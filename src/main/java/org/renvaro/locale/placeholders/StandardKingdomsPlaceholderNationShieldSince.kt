/*
 * Resolves a placeholder to the start time of the nation's shield, returned raw, or null when the
 * context carries no nation.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderNationShieldSince : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val nation = ctx.nation
        return if (nation != null) nation.shield.startTime else null
    }
}

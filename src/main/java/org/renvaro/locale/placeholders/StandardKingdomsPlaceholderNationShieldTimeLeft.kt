/*
 * Resolves a placeholder to the time left on the nation's shield, converted to milliseconds with
 * toMillis(), or null when there is no nation.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderNationShieldTimeLeft : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val nation = ctx.nation
        return if (nation != null) nation.shield.timeLeft.toMillis() else null
    }
}

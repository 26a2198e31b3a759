/*
 * Resolves a placeholder to the nation's isHidden flag as a boolean, or null when the translation
 * context carries no nation.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderNationHidden : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val nation = ctx.nation
        return if (nation != null) nation.isHidden else null
    }
}

/*
 * Supplies how many kingdoms the context's nation holds, taken from its kingdoms collection size,
 * or null without a nation.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class NationKingdomCountPlaceholderFunction : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        val nation = context.nation
        return if (nation != null) nation.kingdoms.size else null
    }
}

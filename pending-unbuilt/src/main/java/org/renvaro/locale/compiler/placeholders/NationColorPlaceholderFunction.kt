/*
 * Renders the context nation's color as six lowercase hex digits, or null without a Nation or
 * color.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.constants.group.Nation
import kotlin.jvm.functions.Function1

class NationColorPlaceholderFunction : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        val nation = context.nation
        return if (nation is Nation) {
            val color = nation.color ?: return null
            // The mask keeps only the low 24 bits, so an rgb of 0xFF00FF00 gives "00ff00".
            String.format("%06x", color.rgb and 0xFFFFFF)
        } else null
    }
}

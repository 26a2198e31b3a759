/*
 * Renders the nation's main theme colour as hex, or null when there is no nation or no MainTheme
 * colour.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.awt.Color
import java.util.function.Function

import org.renvaro.constants.themes.MainTheme

class StandardKingdomsPlaceholderNationColor : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val nation = ctx.nation
        // For example, the colour 0xFF0A0B0C masks to 0x0A0B0C, and because %06x pads with zeros
        // it formats as "0a0b0c".
        return if (nation != null) {
            // Main theme color as six hex digits, alpha dropped
            String.format("%06x", (nation.themes[MainTheme] as Color? ?: return null).rgb and 0xffffff)
        } else null
    }
}

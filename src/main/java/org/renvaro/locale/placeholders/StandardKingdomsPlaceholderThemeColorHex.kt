/*
 * Resolves a placeholder to the kingdom's MainTheme colour as a six-digit lowercase hex string, or
 * null when the kingdom, its themes or that colour is missing. For example, RGB 0,128,255 gives
 * "0080ff".
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

import org.renvaro.constants.themes.MainTheme

internal class StandardKingdomsPlaceholderThemeColorHex<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(translationContext: KingdomsPlaceholderTranslationContext): Any? {
        val group = translationContext.kingdom
        // Main theme colour as a six-digit hex string, without alpha
        return group?.themes
            ?.get(MainTheme) ?.let { color -> String.format("%06x", color.getRGB() and 0xFFFFFF) }
    }
}

/*
 * Registers the theme providers, here only MainTheme, and fills message placeholders for one
 * theme. It combines the provider's own placeholders with the colour the container has stored
 * under that theme's namespace.
 */
package org.renvaro.constants.themes

import org.renvaro.constants.namespace.NamespacedRegistry
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.ColorUtils

object Themes : NamespacedRegistry<ThemeProvider>() {
    init {
        register(MainTheme)
    }

    @JvmStatic
    fun addValueContext(provider: MessagePlaceholderProvider, container: ThemeContainer, themeProvider: ThemeProvider) {
        themeProvider.addMessageContextEdits(provider)

        val color = container.themes[themeProvider.namespace]
        // With no colour stored, color_value is empty and the name shows KingdomsLang.NONE.
        if (color == null) {
            provider.raw("color_value", "")
            provider.raw("color_value_name", KingdomsLang.NONE)
            return
        }

        val hex = ColorUtils.toHexString(color)
        // color_value is parsed so that the {#hex} tag is processed, while color_value_name keeps
        // the plain hex text.
        provider.parse("color_value", "{#$hex}")
        provider.raw("color_value_name", hex)
    }
}

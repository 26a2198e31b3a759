/*
 * Gives theme providers a shared colour check and shared placeholders. isThemeAllowed reads
 * colour-range options from the config, chosen per theme type by the namespace's config option
 * name. It rejects a colour only when range checking is enabled and the colour's saturation and
 * brightness are both above 40. addMessageContextEdits fills placeholders for the display name,
 * the description and the type.
 */
package org.renvaro.constants.themes

import java.awt.Color

import org.renvaro.config.KingdomsConfig
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.ColorUtils

abstract class AbstractTheme : ThemeProvider {
    override fun isThemeAllowed(container: ThemeContainer, color: Color): Boolean {
        val option = namespace.configOptionName

        if (KingdomsConfig.COLOR_RANGE_ENABLED.manager.withOption("type", option).boolean) {
            val hsb = ColorUtils.getHSB(color)
            val hue = hsb[0]
            val saturation = hsb[1]
            val brightness = hsb[2]

            // When saturation or brightness is 40 or lower, the hue ranges are skipped and the
            // colour is allowed.
            if (saturation > 40 && brightness > 40) {
                val blackList = KingdomsConfig.COLOR_RANGE_BLACKLIST.manager.withOption("type", option).boolean
                val colors = KingdomsConfig.COLOR_RANGE_COLORS.manager.withOption("type", option).noDefault().section

                // Without a colours section, no range applies and the colour passes.
                if (colors != null) {
                    var hasRange = false
                    var inRange = false
                    for (key in colors.keys) {
                        val values = colors.getIntegerList(key)
                        // An entry that is not exactly a [min, max] pair is ignored and does not
                        // count as a range.
                        if (values.size != 2) continue
                        hasRange = true
                        val min = values[0]
                        val max = values[1]

                        // A blacklist rejects hues inside any range, a whitelist accepts hues inside any range
                        if (hue >= min && hue <= max) {
                            if (blackList) return false
                            inRange = true
                        }
                    }
                    // For example, with ranges [0,30] and [200,240], a hue of 100 is rejected by a
                    // whitelist and allowed by a blacklist. A whitelist with no valid ranges lets
                    // every hue through.
                    if (!blackList && hasRange && !inRange) return false
                }
            }
        }

        return true
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        provider.raw("color_displayname", displayName)
        provider.raw("color_description", description)
        provider.raw("color_type", namespace.asNormalizedString())
    }

    override fun toString(): String {
        return "${javaClass.simpleName}($namespace)"
    }
}

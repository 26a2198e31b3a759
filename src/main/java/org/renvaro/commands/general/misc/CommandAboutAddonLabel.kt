/*
 * Formats an addon as its name, a hyphen and its description's version.
 */
package org.renvaro.commands.general.misc

import org.renvaro.addons.Addon

internal object CommandAboutAddonLabel : (Addon) -> CharSequence {
    override fun invoke(addon: Addon): CharSequence =
        addon.name + '-' + addon.description.version
}

/*
 * Capitalizes a platform name so that ABC becomes Abc, using English case rules so the result does
 * not depend on the default locale.
 */
package org.renvaro.commands.general.misc

import org.renvaro.server.platform.Platform
import java.util.Locale

internal object CommandAboutPlatformName : (Platform) -> CharSequence {
    override fun invoke(platform: Platform): CharSequence =
        platform.name.lowercase(Locale.ENGLISH).replaceFirstChar { it.titlecase(Locale.ENGLISH) }
}

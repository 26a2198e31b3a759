/*
 * Labels a service as its name capitalized the same way as platform names, then " v" and its
 * plugin's version.
 */
package org.renvaro.commands.general.misc

import org.renvaro.services.managers.SoftService
import java.util.Locale

internal object CommandAboutServiceLabel : (SoftService) -> CharSequence {
    /**
     * If the plugin or its description is null, concatenation appends the text null, giving Name
     * vnull.
     */
    override fun invoke(service: SoftService): CharSequence =
        service.name.lowercase(Locale.ENGLISH).replaceFirstChar { it.titlecase(Locale.ENGLISH) } + " v" +
        service.plugin?.description?.version
}

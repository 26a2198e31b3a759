package org.renvaro.locale.compiler.placeholders

import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.locale.KingdomsLang
import org.renvaro.utils.LocationUtils

/**
 * Location message of the kingdom's home, or NONE if it has no home.
 */
val GroupHomeMessage: (KingdomsPlaceholderTranslationContext) -> Any? = l@ { context ->
    val kingdom = context.kingdom ?: return@l null
    // Without a home this gives NONE, not null, so the template still prints something.
    if (kingdom.home != null) {
        return@l LocationUtils.locationMessenger(SimpleLocation.of(kingdom.home!!))
    } else {
        return@l KingdomsLang.NONE
    }
}

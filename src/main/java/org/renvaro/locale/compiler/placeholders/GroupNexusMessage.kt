/*
 * Builds a location message from the kingdom's nexus to use as a placeholder value.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.utils.LocationUtils

/**
 * Location message of the kingdom's nexus.
 */
val GroupNexusMessage: (KingdomsPlaceholderTranslationContext) -> Any? = l@ { context ->
    val kingdom = context.kingdom ?: return@l null
    if (kingdom.nexus != null) {
        return@l LocationUtils.locationMessenger(kingdom.nexus!!)
    } else {
        // A missing nexus gives null here, not a NONE message.
        return@l null
    }
}

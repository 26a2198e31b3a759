/*
 * Resolves a placeholder to the nation's home, wrapped by SimpleLocation.of and then formatted by
 * LocationUtils.locationMessenger. The result is null when there is no nation or no home is set.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.utils.LocationUtils

class StandardKingdomsPlaceholderNationHome : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val nation = ctx.nation
        return if (nation != null) LocationUtils.locationMessenger(SimpleLocation.of(nation.home ?: return null)) else null
    }
}

/*
 * Resolves a placeholder to the nation's nexus formatted by LocationUtils.locationMessenger.
 * Unlike the home placeholder, the nexus is passed directly, and a null nexus or nation gives
 * null.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

import org.renvaro.utils.LocationUtils

class StandardKingdomsPlaceholderNationNexus : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val nation = ctx.nation
        return if (nation != null) LocationUtils.locationMessenger(nation.nexus ?: return null) else null
    }
}

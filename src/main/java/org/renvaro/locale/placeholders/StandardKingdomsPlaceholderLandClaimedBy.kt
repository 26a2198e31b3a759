/*
 * Gives the LAND_CLAIMED_BY value: the name of the player who claimed the context's land, looked
 * up through Bukkit.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function
import org.bukkit.Bukkit

class StandardKingdomsPlaceholderLandClaimedBy<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val land = context.land
        if (land == null) return null
        // The elvis returns null from apply itself when the land has no claimer, before Bukkit is
        // asked.
        return Bukkit.getOfflinePlayer(land.claimedBy ?: return null).name
    }
}

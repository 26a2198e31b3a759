/*
 * Resolves a placeholder to the priority of the player's nation rank, reading the player from the
 * translation context.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

/**
 * {@link Function} -> context.player.getNationRank().getPriority()
 **/
class PlayerNationRankPriorityPlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, Int?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Int? {
        val p = context.player
        if (p != null) {
            // There are two separate null cases: no player, and a player with no nation rank,
            // which returns early here.
            val rank = p.nationRank ?: return null
            return rank.priority
        }
        return null
    }
}

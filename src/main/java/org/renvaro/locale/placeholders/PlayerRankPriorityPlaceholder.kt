/*
 * Resolves a placeholder to the priority of the player's rank, reading the player from the
 * translation context.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

/**
 * {@link Function} -> context.player.getRank().getPriority()
 **/
class PlayerRankPriorityPlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, Int?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Int? {
        val p = context.player
        if (p != null) {
            // There are two separate null cases: no player, and a player with no rank, which
            // returns early here.
            val rank = p.rank ?: return null
            return rank.priority
        }
        return null
    }
}

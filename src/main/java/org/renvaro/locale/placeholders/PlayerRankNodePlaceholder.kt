/*
 * Resolves a placeholder to the node of the player's rank, reading the player from the translation
 * context.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

/**
 * {@link Function} -> context.player.getRank().getNode()
 **/
class PlayerRankNodePlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, String?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): String? {
        val p = context.player
        if (p != null) {
            // There are two separate null cases: no player, and a player with no rank, which
            // returns early here.
            val rank = p.rank ?: return null
            return rank.node
        }
        return null
    }
}

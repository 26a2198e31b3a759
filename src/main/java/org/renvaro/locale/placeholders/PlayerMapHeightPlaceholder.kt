/*
 * Resolves a placeholder to the map height of the context's player, or to null when the context
 * has no player.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

import org.renvaro.config.KingdomsConfig

/**
 * {@link Function} -> context.player.getMapSize()
 **/
class PlayerMapHeightPlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, Int?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Int? {
        val p = context.player
        if (p != null) {
            val size = p.mapSize
            // The key half of the stored size is read as the height; an unset size falls back to
            // the configured HEIGHT.
            return if (size != null) size.key else KingdomsConfig.Map.HEIGHT.manager.int
        }
        return null
    }
}

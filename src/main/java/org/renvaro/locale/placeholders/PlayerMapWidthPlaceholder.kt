/*
 * Resolves a placeholder to the map width of the context's player, or to null when the context has
 * no player.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

import org.renvaro.config.KingdomsConfig

/**
 * {@link Function} -> context.player.getMapSize()
 **/
class PlayerMapWidthPlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, Int?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Int? {
        val p = context.player
        if (p != null) {
            val size = p.mapSize
            // The value half of the stored size is read as the width; an unset size falls back to
            // the configured WIDTH.
            return if (size != null) size.value else KingdomsConfig.Map.WIDTH.manager.int
        }
        return null
    }
}

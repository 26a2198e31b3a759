/*
 * Resolves a placeholder to the id of the player's chat channel, taking the player from the
 * translation context.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

/**
 * {@link Function} -> context.player.getChatChannel().getId()
 **/
class PlayerChatChannelIdPlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, String?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): String? {
        val p = context.player
        // With no player in the context the result is null rather than an id.
        return if (p != null) p.chatChannel.id else null
    }
}

/*
 * Resolves a placeholder to the short name of the player's chat channel, taken from the context's
 * player.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

/**
 * {@link Function} -> context.player.getChatChannel().getShortName()
 **/
class PlayerChatChannelShortNamePlaceholder<T, R> : Function<KingdomsPlaceholderTranslationContext, String?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): String? {
        val p = context.player
        // With no player in the context the result is null rather than a short name.
        return if (p != null) p.chatChannel.shortName else null
    }
}

/*
 * Supplies the name of the context player's chat channel as the placeholder value, or null when no
 * player is present.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1

class PlayerChatChannelNamePlaceholderFunction : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        val player = context.player
        return if (player != null) player.chatChannel.name else null
    }
}

package org.renvaro.locale

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.jetbrains.annotations.ApiStatus
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.locale.provider.MessageContextProvider

/**
 * A [CommandSender] wrapper that allows
 * placeholders to be stored and injected into message objects
 */
interface ContextualMessageSender : MessageContextProvider {

    val messageReceiver: CommandSender

    fun sendError(messenger: Messenger, vararg args: Any?) {
        // Arguments go into the stored context, so they stay set for later messages from this
        // sender. With no arguments, the existing placeholders are used as they are.
        if (args.isNotEmpty()) messageContext.placeholders(*args)
        messenger.sendError(messageReceiver, messageContext)
    }

    /**
     * Sets a content-aware placeholder
     *
     * @see MessageObjectBuilder
     * @see MessageObject
     * @see Messenger
     * @see MessagePlaceholderProvider.raw
     * @see MessagePlaceholderProvider.parse
     */
    fun `var`(key: String, value: Any?) = apply {
        // Strings are stored with parse, so their placeholders are resolved. Every other value,
        // null included, is stored raw.
        if (value is String) {
            messageContext.parse(key, value)
        } else {
            messageContext.raw(key, value)
        }
    }

    /**
     * Returns whether the underlying sender
     * is a player.
     */
    fun isPlayer() = messageReceiver is Player

    /**
     * Sends the specified message to this message receiver,
     * with the stored placeholders.
     *
     * @param args (optional) placeholders
     */
    @ApiStatus.NonExtendable
    fun sendMessage(messenger: Messenger, vararg args: Any) {
        // This goes through the receiver overload, so the arguments also land in the stored
        // context.
        sendMessage(messageReceiver, messenger, *args)
    }

    /**
     * Sends the specified message to this message receiver,
     * with the given placeholders.
     *
     * @param placeholders placeholders
     */
    @ApiStatus.NonExtendable
    fun sendMessage(messenger: Messenger, placeholders: MessagePlaceholderProvider) {
        // Only the given placeholders are used here. The stored context is neither read nor
        // changed.
        messenger.sendMessage(messageReceiver, placeholders)
    }

    /**
     * Sends the specified message to this message receiver,
     * with the stored placeholders.
     *
     * @param receiver the message receiver
     * @param args     (optional) placeholders
     */
    fun sendMessage(receiver: CommandSender, messenger: Messenger, vararg args: Any) {
        if (args.isNotEmpty()) messageContext.placeholders(*args)
        messenger.sendMessage(receiver, messageContext)
    }
}

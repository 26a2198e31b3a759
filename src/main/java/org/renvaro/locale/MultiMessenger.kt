/*
 * Broadcasts one message to a fixed set of receivers, all drawing placeholders from a single
 * shared provider. Placeholders set through var or passed as args build up in that provider, so
 * they carry over into later sends from the same instance. Each send method applies its args once,
 * then hands the shared context to the messenger for each receiver.
 */
package org.renvaro.locale

import org.bukkit.command.CommandSender
import org.renvaro.locale.compiler.builders.MessageObjectBuilder
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.locale.provider.MessageContextProvider

/**
 * A wrapper that sends the same message object to
 * multiple message receivers
 */
class MultiMessenger(receivers: Collection<CommandSender>, provider: MessagePlaceholderProvider) : MessageContextProvider {
    private val receivers: Collection<CommandSender>
    override val messageContext: MessagePlaceholderProvider

    fun getReceivers(): Collection<CommandSender> {
        return receivers
    }

    fun sendError(messenger: Messenger, vararg args: Any?) {
        if (args.isNotEmpty()) messageContext.placeholders(*args)
        for (receiver in receivers) messenger.sendError(receiver, messageContext)
    }

    fun `var`(key: String, value: Any?): MultiMessenger {
        // Only builders and messengers are stored raw; every other value, including null and
        // non-strings, is parsed.
        if (value is MessageObjectBuilder || value is Messenger) {
            messageContext.raw(key, value)
        } else {
            messageContext.parse(key, value)
        }
        return this
    }

    fun sendMessage(messenger: Messenger, vararg args: Any?) {
        if (args.isNotEmpty()) messageContext.placeholders(*args)
        // Passing no args here keeps the placeholders applied above from being re-applied once per
        // receiver.
        for (receiver in receivers) sendMessage(receiver, messenger)
    }

    fun sendMessage(receiver: CommandSender, messenger: Messenger, vararg args: Any?) {
        if (args.isNotEmpty()) messageContext.placeholders(*args)
        messenger.sendMessage(receiver, messageContext)
    }

    init {
        this.receivers = receivers
        messageContext = provider
    }
}

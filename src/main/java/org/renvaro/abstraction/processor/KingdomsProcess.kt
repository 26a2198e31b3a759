package org.renvaro.abstraction.processor

import org.bukkit.command.CommandSender
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

/**
 * An action in progress that gathers messages for the player, fails on the first FAIL message, and
 * holds finalizers that carry the action out once every check has passed.
 */
interface KingdomsProcess {
    /**
     * Only FAIL makes the process unsuccessful. INFO and WARNING are only gathered for the player.
     */
    enum class MessageType { INFO, WARNING, FAIL }

    val messageContext: MessagePlaceholderProvider

    /**
     * False once a FAIL message was recorded.
     */
    val isSuccessful: Boolean

    fun message(type: MessageType, messenger: Messenger)

    /**
     * Shorthand for a FAIL message, so it also clears isSuccessful for the whole process.
     */
    fun fail(messenger: Messenger) = message(MessageType.FAIL, messenger)

    /**
     * The backticks are needed because var is a Kotlin keyword. Java callers see the plain name
     * var.
     */
    fun `var`(key: String, value: Any?)

    fun addFinalizer(finalizer: Runnable)

    /**
     * Takes over the other process's messages, placeholders and finalizers.
     */
    fun inherit(other: KingdomsProcess)

    fun sendMessages(receiver: CommandSender)

    /**
     * Runs the finalizers when the process is successful, and returns whether it is.
     */
    fun finalizeProcess(): Boolean
}

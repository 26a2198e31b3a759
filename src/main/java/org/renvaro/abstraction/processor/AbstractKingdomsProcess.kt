/*
 * Keeps a process's messages in the order they were recorded, each with its type, and turns the
 * process failed as soon as a FAIL is recorded. Finalizers wait in a list and run only through
 * finalizeProcess, and only while no failure was recorded. inherit merges another process into
 * this one, so the merged messages, placeholders and failure travel together. sendMessages fills
 * placeholders from the shared context at send time, so values set after a message was recorded
 * still appear in it.
 */
package org.renvaro.abstraction.processor

import org.bukkit.command.CommandSender
import org.renvaro.abstraction.processor.KingdomsProcess.MessageType
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

abstract class AbstractKingdomsProcess : KingdomsProcess {
    override val messageContext: MessagePlaceholderProvider = MessagePlaceholderProvider()
    private val messages: MutableList<Pair<MessageType, Messenger>> = ArrayList()
    private val finalizers: MutableList<Runnable> = ArrayList()
    private var failed = false

    override val isSuccessful: Boolean
        get() = !failed

    fun getMessages(): List<Pair<MessageType, Messenger>> = messages

    override fun message(type: MessageType, messenger: Messenger) {
        // The flag only ever turns true here or in inherit, so a later INFO or WARNING cannot make
        // the process successful again.
        if (type == MessageType.FAIL) failed = true
        messages.add(type to messenger)
    }

    override fun `var`(key: String, value: Any?) {
        messageContext.raw(key, value)
    }

    override fun addFinalizer(finalizer: Runnable) {
        finalizers.add(finalizer)
    }

    override fun inherit(other: KingdomsProcess) {
        messageContext.inheritPlaceholders(other.messageContext)
        if (other is AbstractKingdomsProcess) {
            // Goes through message() instead of adding to the list, so an override such as the one
            // keeping the first failure as the issue also sees inherited messages.
            for ((type, messenger) in other.messages) message(type, messenger)
            finalizers.addAll(other.finalizers)
        }
        // Covers processes of other types too, whose messages and finalizers are not copied but
        // whose failure still carries over.
        if (!other.isSuccessful) failed = true
    }

    /**
     * Failures are sent as errors, the rest as plain messages, in the order they were recorded.
     */
    override fun sendMessages(receiver: CommandSender) {
        for ((type, messenger) in messages) {
            if (type == MessageType.FAIL) messenger.sendError(receiver, messageContext)
            else messenger.sendMessage(receiver, messageContext)
        }
    }

    override fun finalizeProcess(): Boolean {
        if (!isSuccessful) return false
        // A failed process keeps its finalizers; a successful one clears them after running, so a
        // second call runs none again.
        for (finalizer in finalizers) finalizer.run()
        finalizers.clear()
        return true
    }
}

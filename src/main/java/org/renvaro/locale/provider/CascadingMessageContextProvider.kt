package org.renvaro.locale.provider

import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

/**
 * Something that adds its own variables to a message context (an event, a theme, a building
 * style...); its [messageContext] is a new context with them.
 */
interface CascadingMessageContextProvider : MessageContextProvider {
    fun addMessageContextEdits(context: MessagePlaceholderProvider)

    override val messageContext: MessagePlaceholderProvider
        get() {
            val context = MessagePlaceholderProvider()
            addMessageContextEdits(context)
            return context
        }
}

package org.renvaro.locale.provider

import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

/**
 * Something that holds the context its messages are built with.
 */
interface MessageContextProvider {
    /**
     * Can be a new context on each read, as in CascadingMessageContextProvider.
     */
    val messageContext: MessagePlaceholderProvider
}

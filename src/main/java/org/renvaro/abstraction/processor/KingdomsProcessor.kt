package org.renvaro.abstraction.processor

import org.renvaro.locale.messenger.Messenger

/**
 * A process whose checks are all made by [processIssue]: the issue it returns, if any, fails it.
 */
interface KingdomsProcessor : KingdomsProcess {
    /**
     * Returns this processor, so a caller can chain finalizeProcess or sendMessages.
     */
    fun process(): KingdomsProcessor

    /**
     * A fresh processor for the same action, holding no earlier result.
     */
    fun reprocess(): KingdomsProcessor

    fun processIssue(): Messenger?
}

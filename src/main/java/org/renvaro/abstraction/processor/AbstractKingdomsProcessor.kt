package org.renvaro.abstraction.processor

import org.renvaro.locale.messenger.Messenger

abstract class AbstractKingdomsProcessor : AbstractKingdomsProcess(), KingdomsProcessor {
    private var issue: Messenger? = null

    /**
     * The issue found by the last [process], or null.
     */
    fun getIssue(): Messenger? = issue

    /** The first failure is the issue, whichever way the subclass processes. */
    override fun message(type: KingdomsProcess.MessageType, messenger: Messenger) {
        if (type == KingdomsProcess.MessageType.FAIL && issue == null) issue = messenger
        super.message(type, messenger)
    }

    override fun process(): KingdomsProcessor {
        // Cleared first, so each run reports only its own issue and never the one left by an
        // earlier run.
        issue = null
        val found = processIssue()
        // A FAIL message sent during processIssue wins over the returned issue. The fail call
        // below then leaves issue as it is.
        if (issue == null) issue = found
        if (found != null) fail(found)
        return this
    }
}

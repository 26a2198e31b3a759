/*
 * Runs a check through process(), which stores the result of processIssue(). A null result means
 * success. Otherwise sendIssue() sends that messenger as an error, filling it from the
 * placeholders set through `var`. Call process() before isSuccessful() or sendIssue().
 */
package org.renvaro.abstraction

import org.bukkit.command.CommandSender
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

abstract class KingdomsProcessor {
    @JvmField
    protected val contextHolder = MessagePlaceholderProvider()

    @JvmField
    protected var issue : Messenger? = null

    abstract fun recompile(): KingdomsProcessor?

    fun getIssue(): Messenger? {
        return issue
    }

    fun getContextHolder(): MessagePlaceholderProvider {
        return contextHolder
    }

    protected fun `var`(k : String?, v: Any?) {
        contextHolder.raw(k, v)
    }

    open fun process(): KingdomsProcessor {
        issue = processIssue()
        return this
    }


    abstract fun processIssue(): Messenger?

    open fun finalizeProcess() {}

    fun isSuccessful() : Boolean {
        return issue == null
    }

    fun sendIssue(sender: CommandSender?) {
        // Throws IllegalStateException unless the last process() recorded an issue.
        check(issue != null) { "There are no issues" }
        issue!!.sendError(sender, contextHolder)
    }
}

/*
 * Health-check handlers each hold a map from a class to a callback that takes an object of that
 * class and a HealthCheckupProcessor, and handle receives the processor. The companion keeps a
 * global, insertion-ordered set of external handlers and reports automatic fixes to the log and to
 * the console.
 */
package org.renvaro.managers.fsck

import java.util.function.BiConsumer
import org.renvaro.locale.MessageHandler
import org.renvaro.main.KLogger
import org.renvaro.managers.logger.KingdomsLogger
import org.renvaro.utils.internal.functional.Fn
import org.renvaro.utils.internal.stacktrace.StackTraces

abstract class HealthCheckupHandler {
    companion object {
        @JvmField
        val EXTERNAL_HANDLERS: MutableSet<HealthCheckupHandler> = LinkedHashSet()

        @JvmStatic
        fun addCheckupHandler(handler: HealthCheckupHandler) {
            // add returns false for a handler already present, so a duplicate raises
            // IllegalArgumentException.
            require(EXTERNAL_HANDLERS.add(handler)) { "Handler was already added" }
        }

        @JvmStatic
        fun removeCheckupHandler(handler: HealthCheckupHandler) {
            EXTERNAL_HANDLERS.remove(handler)
        }

        @JvmStatic
        fun auto(actionId: String) {
            KingdomsLogger.getMain().log("[Auto FSCK] ${MessageHandler.removeColors(actionId)}")

            // Red is added only when the message does not start with its own & color code.
            val color = if (actionId.startsWith('&')) "" else "&c"
            MessageHandler.sendConsoleMessage("$color$actionId &4It is advised to run &e/k admin FSCK &4to detect and fix other issues if any.")

            // Stack trace is printed only while debugging, labeled with the action id.
            if (KLogger.isDebugging()) {
                StackTraces.printStackTrace(actionId)
            }
        }
    }

    val predefinedHandlers: MutableMap<Class<*>, BiConsumer<Any, HealthCheckupProcessor>> = HashMap()

    fun <T> addPredefinedHandlers(c: Class<T>, consumer: BiConsumer<T, HealthCheckupProcessor>) {
        // Replaces any earlier consumer for the same class, and the cast lets it be stored as
        // accepting Any.
        predefinedHandlers[c] = Fn.cast(consumer)
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun handle(processor: HealthCheckupProcessor) {}
}

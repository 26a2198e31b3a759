package org.renvaro.utils.debugging

import java.util.concurrent.ConcurrentHashMap

/**
 * Which debug namespaces print a stack trace with their messages, for the whole server: with [isWhitelist]
 * only those in [list], otherwise all but those.
 */
object StacktraceSettings {
    /**
     * Off by default: with the list empty, every namespace prints its stack trace.
     */
    @JvmStatic
    var isWhitelist = false

    @JvmStatic
    val list: MutableSet<DebugNS> = ConcurrentHashMap.newKeySet()
}

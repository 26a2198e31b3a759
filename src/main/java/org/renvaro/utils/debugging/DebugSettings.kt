package org.renvaro.utils.debugging

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.renvaro.locale.ContextualMessageSender
import java.util.concurrent.ConcurrentHashMap

/**
 * One sender's choice of debug namespaces: with [isWhitelist] only those in [list] are shown, otherwise all
 * but those.
 */
class DebugSettings {
    /**
     * Off by default: an empty exclusion list, so every namespace is shown.
     */
    var isWhitelist = false
    val list: MutableSet<DebugNS> = ConcurrentHashMap.newKeySet()

    companion object {
        private val SETTINGS = ConcurrentHashMap<Any, DebugSettings>()

        /** The sender's settings, kept per player id (per name for the console), made on first use. */
        @JvmStatic
        fun getSettings(sender: CommandSender): DebugSettings {
            // Players are keyed by their id, so their settings outlive a name change; other
            // senders, such as the console, are keyed by name.
            val key: Any = if (sender is Player) sender.uniqueId else sender.name
            // At most one settings object is made per key. Entries are never removed.
            return SETTINGS.computeIfAbsent(key) { DebugSettings() }
        }

        /** The settings of the one who receives the context's messages (a command's sender). */
        @JvmStatic
        fun getSettings(context: ContextualMessageSender): DebugSettings = getSettings(context.messageReceiver)
    }
}

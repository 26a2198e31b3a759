/*
 * Toggles debugging from a command. With no arguments it flips the global debug mode held by
 * KLogger. With arguments it adds or removes each named debug namespace in the sender's
 * DebugSettings list and reports the outcome for each one.
 */
package org.renvaro.commands.admin.debugging.debug

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.main.KLogger
import org.renvaro.utils.debugging.DebugNS
import org.renvaro.utils.debugging.DebugSettings
import org.renvaro.utils.debugging.KingdomsDebug

class CommandAdminDebugToggle(command: KingdomsParentCommand) : KingdomsCommand("toggle", command) {

    override fun execute(context: CommandContext): CommandResult {
        // The debug-enabled check runs only for per-namespace toggling, so the bare command always
        // reaches toggleDebugMode.
        if (context.hasArgs(1)) {
            val settings = DebugSettings.getSettings(context)
            if (CommandAdminDebug.warnDebugNotEnabled(context)) return CommandResult.FAILED
            for (str in context.args) {
                // Each argument is rewritten before lookup, e.g. "a_b$c" becomes "a/b-c". An
                // unrecognised result sends an error and the loop moves on to the next argument.
                val debug = DebugNS.fromString(str.replace('_', '/').replace('$', '-'))
                context.`var`("debug", str)
                if (debug == null) {
                    context.sendError(KingdomsLang.COMMAND_ADMIN_DEBUG_UNKNOWN_DEBUG)
                    continue
                }

                // add returns false when the namespace is already present, so one call acts as a
                // toggle: an entry that is already present gets removed.
                if (settings.list.add(debug)) {
                    context.sendMessage(KingdomsLang.COMMAND_ADMIN_DEBUG_TOGGLE_ADDED)
                } else {
                    settings.list.remove(debug)
                    context.sendMessage(KingdomsLang.COMMAND_ADMIN_DEBUG_TOGGLE_REMOVED)
                }
            }
        } else {
            if (KLogger.toggleDebugMode()) {
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_DEBUG_TOGGLE_ENABLED)
            } else {
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_DEBUG_TOGGLE_DISABLED)
            }
        }
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        // Suggests namespaces for the last argument. With no arguments the index -1 is raised to
        // 0.
        return context.suggest(
            0.coerceAtLeast(context.args.size - 1),
            KingdomsDebug.values().map { it.namespace() })
    }
}

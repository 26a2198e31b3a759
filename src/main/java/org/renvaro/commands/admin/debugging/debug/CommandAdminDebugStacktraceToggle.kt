/*
 * Admin debug subcommand that toggles each given namespace in the global stacktrace list.
 * Arguments are handled in order: unknown names get an error and are skipped, new ones are added
 * and existing ones are removed. Repeating a name in one call therefore toggles it twice.
 */
package org.renvaro.commands.admin.debugging.debug

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.utils.debugging.DebugNS
import org.renvaro.utils.debugging.KingdomsDebug
import org.renvaro.utils.debugging.StacktraceSettings

class CommandAdminDebugStacktraceToggle(command: KingdomsParentCommand) : KingdomsCommand("toggle", command) {
    override fun execute(context: CommandContext): CommandResult {
        if (CommandAdminDebug.warnDebugNotEnabled(context)) return CommandResult.FAILED
        for (arg in context.args) {
            val ns = DebugNS.fromString(arg)
            // Set before the null check so that the unknown-namespace error can show the argument.
            context.`var`("debug", arg)
            if (ns == null) {
                context.sendError(KingdomsLang.COMMAND_ADMIN_DEBUG_UNKNOWN_DEBUG)
                continue
            }
            // When add reports no change, the namespace is treated as already present and removed.
            if (StacktraceSettings.list.add(ns)) context.sendMessage(KingdomsLang.COMMAND_ADMIN_DEBUG_STACKTRACE_ADDED) else {
                StacktraceSettings.list.remove(ns)
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_DEBUG_STACKTRACE_REMOVED)
            }
        }
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        // Suggestions go to the last argument, or to index 0 when there are none. The candidates
        // are the KingdomsDebug namespaces.
        val thisArgIndex = Math.max(0, context.args.size - 1)
        return context.suggest(thisArgIndex, KingdomsDebug.values().map { it.namespace() })
    }
}

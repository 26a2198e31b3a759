/*
 * Admin debug subcommand that flips the global stacktrace filter between whitelist and blacklist
 * mode and prints its namespaces.
 */
package org.renvaro.commands.admin.debugging.debug

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.messenger.StaticMessenger
import org.renvaro.utils.debugging.DebugNS
import org.renvaro.utils.debugging.StacktraceSettings

class CommandAdminDebugStacktraceList(command: KingdomsParentCommand) : KingdomsCommand("list", command) {
    override fun execute(context: CommandContext): CommandResult {
        if (CommandAdminDebug.warnDebugNotEnabled(context)) return CommandResult.FAILED
        // StacktraceSettings is shared state, so this flip affects every sender, unlike the
        // per-context debug settings.
        StacktraceSettings.isWhitelist = !StacktraceSettings.isWhitelist
        // Whitelist mode sends the ENABLED message, and blacklist mode sends DISABLED.
        context.sendMessage(if (StacktraceSettings.isWhitelist) KingdomsLang.COMMAND_ADMIN_DEBUG_STACKTRACE_ENABLED else KingdomsLang.COMMAND_ADMIN_DEBUG_STACKTRACE_DISABLED)
        context.sendMessage(
            StaticMessenger("&2Current List&7:\n" + StacktraceSettings.list.joinToString("\n") { formatNamespace(it) })
        )
        return CommandResult.SUCCESS
    }

    private fun formatNamespace(ns: DebugNS): CharSequence {
        return "  &8- &6" + ns.namespace()
    }
}

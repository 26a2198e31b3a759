/*
 * Admin debug subcommand "list" that flips the sender's debug filter between whitelist and
 * blacklist mode and prints the namespaces currently in that list. It does nothing while debugging
 * is disabled.
 */
package org.renvaro.commands.admin.debugging.debug

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.messenger.StaticMessenger
import org.renvaro.utils.debugging.DebugNS
import org.renvaro.utils.debugging.DebugSettings

class CommandAdminDebugList(command: KingdomsParentCommand) : KingdomsCommand("list", command) {
    override fun execute(context: CommandContext): CommandResult {
        if (CommandAdminDebug.warnDebugNotEnabled(context)) return CommandResult.FAILED
        // The settings come from the context and are changed in place. Each run toggles the mode,
        // so two runs restore it, and the list contents are never altered here.
        val settings = DebugSettings.getSettings(context)
        settings.isWhitelist = !settings.isWhitelist
        context.sendMessage(if (settings.isWhitelist) KingdomsLang.COMMAND_ADMIN_DEBUG_LIST_WHITELIST else KingdomsLang.COMMAND_ADMIN_DEBUG_LIST_BLACKLIST)
        context.sendMessage(
            StaticMessenger("&2Current List&7:\n" + settings.list.joinToString("\n") { formatNamespace(it) })
        )
        return CommandResult.SUCCESS
    }

    private fun formatNamespace(ns: DebugNS): CharSequence {
        // Renders each entry as an indented, colour-coded bullet that shows the namespace.
        return "  &8- &6" + ns.namespace()
    }
}

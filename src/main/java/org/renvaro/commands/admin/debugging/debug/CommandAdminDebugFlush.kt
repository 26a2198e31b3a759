/*
 * Admin debug subcommand "flush" that tells the main logger to flush and then confirms with a
 * localized message. It ignores any arguments and returns SUCCESS unless the flush throws.
 */
package org.renvaro.commands.admin.debugging.debug

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.managers.logger.KingdomsLogger

class CommandAdminDebugFlush(command: KingdomsParentCommand) : KingdomsCommand("flush", command) {
    override fun execute(context: CommandContext): CommandResult {
        KingdomsLogger.getMain().flush()
        context.sendMessage(KingdomsLang.COMMAND_ADMIN_DEBUG_FLUSH_FLUSHED)
        return CommandResult.SUCCESS
    }
}

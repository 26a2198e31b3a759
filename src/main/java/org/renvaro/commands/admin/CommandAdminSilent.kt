/*
 * Runs another kingdoms command under a chosen logging level. The first argument names a
 * CommandLoggingLevel and the remaining arguments form the command to run. Those arguments are
 * parsed into a fresh context for the same receiver, the level is set on it, and the context is
 * passed to KingdomsCommandHandler. Tab completion follows the same split.
 */
package org.renvaro.commands.admin

import com.google.common.base.Enums

import java.util.Locale

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandLoggingLevel
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsCommandHandler
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.commands.TabCompleteManager
import org.renvaro.locale.KingdomsLang

class CommandAdminSilent(command: KingdomsParentCommand) : KingdomsCommand("silent", command) {
    override fun execute(context: CommandContext): CommandResult {
        context.requireArgs(2)
        val loggingLevelStr = context.arg(0)
        // The name is uppercased with the English locale and looked up with Guava's
        // Enums.getIfPresent, so a level name in any letter case matches. An unknown name gives an
        // absent Optional rather than an exception.
        val loggingLevel = com.google.common.base.Enums.getIfPresent(
            CommandLoggingLevel::class.java, loggingLevelStr.uppercase(
                Locale.ENGLISH
            )
        )
        if (!loggingLevel.isPresent) {
            context.`var`("logging_level", loggingLevelStr)
            return context.fail(KingdomsLang.COMMAND_ADMIN_SILENT_UNKNOWN_LOGGING_LEVEL)
        }
        // Runs the remaining arguments as a command with the chosen logging level
        val silentConsoleContext = KingdomsCommandHandler.parse(
            context.messageReceiver, context.args.drop(1).toTypedArray()
        )
        silentConsoleContext.loggingLevel = loggingLevel.get()
        KingdomsCommandHandler.handle(silentConsoleContext)
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        if (context.isAtArg(0)) {
            return context.tabComplete(CommandLoggingLevel.values().map(CommandLoggingLevel::name))
        }
        return TabCompleteManager.handle(
            context.messageReceiver, context.args.drop(1).toTypedArray()
        )
    }
}

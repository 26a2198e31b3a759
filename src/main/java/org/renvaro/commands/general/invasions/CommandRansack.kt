/*
 * Delegates the ransack subcommand to CommandInvade.execute with its boolean flag set to true,
 * reusing invade's handling.
 */
package org.renvaro.commands.general.invasions

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand

class CommandRansack : KingdomsCommand("ransack", true) {
    override fun execute(context: CommandContext): CommandResult {
        return CommandInvade.execute(context, true)
    }
}

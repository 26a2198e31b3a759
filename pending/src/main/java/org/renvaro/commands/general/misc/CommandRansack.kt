package org.renvaro.commands.general.misc

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand

class CommandRansack : KingdomsCommand("ransack", true) {
    override fun executeX(context: CommandContext): CommandResult {
        // The true flag selects ransack mode in the shared invade logic.
        return CommandInvade.execute(context, true)
    }
}

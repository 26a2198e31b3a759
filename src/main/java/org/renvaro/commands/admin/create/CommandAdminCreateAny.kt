/*
 * Admin command that creates a kingdom named by argument 0 and gives it to the first player the
 * search finds without a kingdom, so the sender does not pick an owner.
 */
package org.renvaro.commands.admin.create

import org.bukkit.OfflinePlayer
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.KingdomsLang
import org.renvaro.utils.PlayerUtils

class CommandAdminCreateAny(command: KingdomsParentCommand) : KingdomsCommand("any", command) {
	override fun execute(context: CommandContext): CommandResult {
		context.requireArgs(1)

		// Picks the first player that isn't in a kingdom yet
		val player = PlayerUtils.getFirstPlayerThat { candidate: OfflinePlayer ->
			!KingdomPlayer.getKingdomPlayer(candidate.uniqueId).hasKingdom()
		} ?: return context.fail(KingdomsLang.COMMAND_ADMIN_CREATE_ANY_NO_PLAYER_FOUND)
		// Set before create runs so the failure and success messages can both name the chosen
		// owner.
		context.`var`("target", player.name)

		// A null result means the name is taken; create has already sent the failure message, so
		// only FAILED is returned here.
		CommandAdminCreate.create(context, player.uniqueId) ?: return CommandResult.FAILED
		context.sendMessage(KingdomsLang.COMMAND_ADMIN_CREATE_CREATED)

		return CommandResult.SUCCESS
	}

	override fun tabComplete(context: CommandTabContext): List<String> {
		if (context.isAtArg(0)) {
			return context.tabComplete("<name>")
		}
		return context.emptyTab()
	}

}

/*
 * Admin command that creates a kingdom named by argument 0 and owned by the player given as
 * argument 1. It refuses owners who already belong to a kingdom.
 */
package org.renvaro.commands.admin.create

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.locale.KingdomsLang

class CommandAdminCreateSimple(command: KingdomsParentCommand?)
	: KingdomsCommand("simple", command) {

	override fun execute(context: CommandContext): CommandResult {
		context.requireArgs(2)

		// A player that can't be resolved ends the command as FAILED before any kingdom is made.
		val player = context.getOfflinePlayer(1)?: return CommandResult.FAILED
		context.`var`("target", player.name)
		// Checked before the name, so an owner who is already in a kingdom is rejected even when
		// the name is free.
		if (KingdomPlayer.getKingdomPlayer(player).hasKingdom()) {
			return context.fail(KingdomsLang.COMMAND_ADMIN_CREATE_ALREADY_IN_KINGDOM)
		}

		CommandAdminCreate.create(context, player.uniqueId) ?: return CommandResult.FAILED
		context.sendMessage(KingdomsLang.COMMAND_ADMIN_CREATE_CREATED)

		return CommandResult.SUCCESS
	}

	override fun tabComplete(context: CommandTabContext): MutableList<String> {
		if (context.isAtArg(0)) return context.tabComplete("<name>")
		if (context.isAtArg(1)) return context.getPlayers(1)
		return context.emptyTab()
	}

}

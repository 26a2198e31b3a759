/*
 * Admin command that creates a permanent kingdom with no owner, named by argument 0, by passing a
 * null UUID to the shared create helper.
 */
package org.renvaro.commands.admin.create

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang

class CommandAdminCreateKingless(command: KingdomsParentCommand?)
	: KingdomsCommand("kingless", command) {

	override fun execute(context: CommandContext): CommandResult {
		context.requireArgs(1)

		// The null UUID is what leaves the kingdom kingless; an existing name yields null and
		// FAILED, and the message has already been sent.
		val kingdom = CommandAdminCreate.create(context, null) ?: return CommandResult.FAILED
		kingdom.isPermanent = true
		context.sendMessage(KingdomsLang.COMMAND_ADMIN_CREATE_KINGLESS_CREATED)

		return CommandResult.SUCCESS
	}

	override fun tabComplete(context: CommandTabContext): List<String> {
		if (context.isAtArg(0)) {
			return context.tabComplete("<name>")
		}
		return context.emptyTab()
	}

}

/*
 * Handles the addon install subcommand: it resolves the addon argument, looks up that addon's
 * state and passes it to the shared install-or-update routine, turning the boolean it returns into
 * success or failure. Tab completion offers only addons that are not yet installed.
 */
package org.renvaro.commands.admin

import org.renvaro.addons.AddonRepository
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand

class CommandAdminAddonsInstall(command: KingdomsParentCommand) : KingdomsCommand("install", command) {
    override fun execute(context: CommandContext): CommandResult {
        val repository = CommandAdminAddons.getAddonParameter(context) ?: return CommandResult.FAILED
        // Same call as the update subcommand except for the last argument, which is true here.
        val result = CommandAdminAddons.installOrUpdate(CommandAdminAddons.getAddonState(repository, context.messageContext), context, null, true)
        return if (result) CommandResult.SUCCESS else CommandResult.FAILED
    }

    override fun tabComplete(context: CommandTabContext) =
        CommandAdminAddons.tabCompleteAddons(context, this::isNotInstalled)

    private fun isNotInstalled(repository: AddonRepository) = !CommandAdminAddons.isInstalled(repository)
}

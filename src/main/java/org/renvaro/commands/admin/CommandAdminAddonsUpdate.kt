/*
 * Handles the addon update subcommand. It resolves the addon argument, looks up its state and
 * passes it to the shared install-or-update routine with a final false, the one argument that
 * differs from install. Tab completion lists only installed addons.
 */
package org.renvaro.commands.admin

import org.renvaro.addons.AddonRepository
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand

class CommandAdminAddonsUpdate(command: KingdomsParentCommand) : KingdomsCommand("update", command) {
    override fun execute(context: CommandContext): CommandResult {
        val repository = CommandAdminAddons.getAddonParameter(context) ?: return CommandResult.FAILED
        val result = CommandAdminAddons.installOrUpdate(CommandAdminAddons.getAddonState(repository, context.messageContext), context, null, false)
        // The routine's boolean is the only thing that decides the result.
        return if (result) CommandResult.SUCCESS else CommandResult.FAILED
    }

    private fun isInstalled(repository: AddonRepository) = CommandAdminAddons.isInstalled(repository)

    override fun tabComplete(context: CommandTabContext) =
        CommandAdminAddons.tabCompleteAddons(context, ::isInstalled)
}

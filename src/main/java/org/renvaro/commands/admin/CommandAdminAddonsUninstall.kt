/*
 * Handles the addon uninstall subcommand. It resolves the addon argument, looks up its state, and
 * passes the addon to the shared uninstall routine only if the addon has an installed instance.
 * Tab completion lists only installed addons.
 */
package org.renvaro.commands.admin

import org.renvaro.addons.AddonRepository
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang

class CommandAdminAddonsUninstall(command: KingdomsParentCommand) : KingdomsCommand("uninstall", command) {
    override fun execute(context: CommandContext): CommandResult {
        val repository = CommandAdminAddons.getAddonParameter(context) ?: return CommandResult.FAILED
        val addon = CommandAdminAddons.getAddonState(repository, context.messageContext).installedAddon
        // A null installed addon means there is nothing to remove, so the command fails with the
        // not-installed message before uninstall is reached.
        if (addon == null) {
            return context.fail(KingdomsLang.COMMAND_ADMIN_ADDONS_NOT_INSTALLED)
        }
        CommandAdminAddons.uninstall(addon, context)
        return CommandResult.SUCCESS
    }

    private fun isInstalled(repository: AddonRepository) = CommandAdminAddons.isInstalled(repository)

    override fun tabComplete(context: CommandTabContext) =
        CommandAdminAddons.tabCompleteAddons(context, ::isInstalled)
}

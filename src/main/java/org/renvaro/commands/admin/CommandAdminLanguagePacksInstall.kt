/*
 * Handles the language pack install subcommand. It resolves the language argument, calls the
 * shared download-or-update routine with a leading true and the sender as receiver, and turns the
 * boolean it returns into the command result. Tab completion offers only languages that are not
 * yet installed.
 */
package org.renvaro.commands.admin

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.SupportedLanguage

class CommandAdminLanguagePacksInstall(parent: KingdomsParentCommand) : KingdomsCommand("install", parent) {
    override fun execute(context: CommandContext): CommandResult {
        val language = CommandAdminLanguagePack.getLanguageParameter(context) ?: return CommandResult.FAILED
        val result = CommandAdminLanguagePack.downloadOrUpdate(
            true,
            context.messageReceiver,
            language,
            context
        )
        return if (result) CommandResult.FAILED else CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        return CommandAdminLanguagePack.tabCompleteLanguages(context, this::isNotInstalled)
    }

    private fun isNotInstalled(language: SupportedLanguage) = !language.isInstalled()
}

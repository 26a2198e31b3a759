/*
 * Handles the update subcommand. It resolves a language argument and passes it to
 * CommandAdminLanguagePack.downloadOrUpdate with a false first flag. Tab completion suggests only
 * installed languages.
 */
package org.renvaro.commands.admin

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.SupportedLanguage

class CommandAdminLanguagePacksUpdate(command: KingdomsParentCommand) :
    KingdomsCommand("update", command) {

    override fun execute(context: CommandContext): CommandResult {
        val language = CommandAdminLanguagePack.getLanguageParameter(context) ?: return CommandResult.FAILED

        // A true return from downloadOrUpdate becomes FAILED and a false return becomes SUCCESS,
        // so the boolean is read as a failure signal here.
        return if (CommandAdminLanguagePack.downloadOrUpdate(false, context.messageReceiver, language, context)) CommandResult.FAILED else CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String?> {
        return CommandAdminLanguagePack.tabCompleteLanguages(context, ::isLanguageInstalled)
    }
    private fun isLanguageInstalled(language: SupportedLanguage): Boolean {
        return language.isInstalled()
    }
}

/*
 * Handles the uninstall subcommand. It reads a language argument through CommandAdminLanguagePack,
 * refuses the English default, and hands every other language to
 * CommandAdminLanguagePack.uninstall, which reports back to the sender. Tab completion offers only
 * languages whose isInstalled returns true.
 */
package org.renvaro.commands.admin

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.SupportedLanguage

class CommandAdminLanguagePacksUninstall(command: KingdomsParentCommand) : KingdomsCommand("uninstall", command) {

    override fun execute(context: CommandContext): CommandResult {
        val language = CommandAdminLanguagePack.getLanguageParameter(context) ?: return CommandResult.FAILED
        // English is rejected before any uninstall attempt, so the default language is never
        // passed to uninstall.
        if (language == SupportedLanguage.EN) {
            return context.fail(KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_UNINSTALL_DEFAULT_LANGUAGE)
        }
        CommandAdminLanguagePack.uninstall(context.messageReceiver, language)
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String?> {
        return CommandAdminLanguagePack.tabCompleteLanguages(context, ::isLanguageInstalled)
    }
    private fun isLanguageInstalled(language: SupportedLanguage): Boolean {
        return language.isInstalled()
    }

}

package org.renvaro.commands.general.admin

import org.renvaro.addons.AddonRegistry
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.general.misc.CommandAboutAddonLabel
import org.renvaro.commands.general.misc.CommandAboutLanguageLabel
import org.renvaro.commands.general.misc.CommandAboutManagerSummary
import org.renvaro.commands.general.misc.CommandAboutPlatformName
import org.renvaro.commands.general.misc.CommandAboutServiceLabel
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.SupportedLanguage
import org.renvaro.server.platform.Platform
import org.renvaro.services.managers.SoftService

/**
 * Tells about the plug-in: its version, the server it runs on, the installed languages and add-ons, the
 * services of other plug-ins it uses and the data it holds.
 */
class CommandAbout : KingdomsCommand("about", true) {
    /**
     * Placeholders come in name, value pairs: each name is followed by the value it is replaced
     * with.
     */
    override fun execute(context: CommandContext): CommandResult {
        // Each kind of server is one of the one before it, so the last available is the most exact.
        val platform = Platform.values().lastOrNull { it.isAvailable } ?: Platform.BUKKIT
        // A list with nothing installed, available or loaded joins to empty text.
        context.sendMessage(
            KingdomsLang.COMMAND_ABOUT_INFO,
            "plugin", plugin.name,
            "version", plugin.description.version,
            "platform", CommandAboutPlatformName(platform),
            "languages", SupportedLanguage.getInstalled().joinToString(", ", transform = CommandAboutLanguageLabel),
            "addons", AddonRegistry.getAddons().values.joinToString(", ", transform = CommandAboutAddonLabel),
            "services", SoftService.values().filter { it.isAvailable }.joinToString(", ", transform = CommandAboutServiceLabel),
            "managers", plugin.dataCenter.allDataManagers.joinToString(", ", transform = CommandAboutManagerSummary)
        )
        return CommandResult.SUCCESS
    }
}

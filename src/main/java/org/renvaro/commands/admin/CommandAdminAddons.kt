/*
 * Runs the add-ons admin command. With no arguments, a player gets a GUI listing every repository
 * in AddonRepository; with arguments, the parent dispatches to the install, update and uninstall
 * subcommands built in init. The companion holds the steps those subcommands and the GUI share.
 * Lookups by name and the GUI first refresh repository info through checkForUpdates, which is
 * throttled by lastUpdateCheck. Installed add-ons come from AddonRegistry, keyed by repository
 * path, and GUI clicks download on an asynchronous task before finishing back on the main thread.
 */
package org.renvaro.commands.admin

import java.nio.file.Files
import java.time.Duration
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.renvaro.addons.Addon
import org.renvaro.addons.AddonRegistry
import org.renvaro.addons.AddonRepository
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.config.KingdomsConfig
import org.renvaro.gui.GUIAccessor
import org.renvaro.gui.KingdomsGUI
import org.renvaro.gui.OptionHandler
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.locale.ContextualMessageSender
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms
import org.renvaro.utils.network.UpdateChecker

/**
 * `/k admin addons` opens the add-ons GUI; its subcommands install, update and uninstall an add-on by name.
 */
class CommandAdminAddons(command: KingdomsParentCommand) : KingdomsParentCommand("addons", command) {
    /**
     * Subcommands are only built when this command is enabled, and each is constructed with this
     * command as its parent.
     */
    init {
        if (!isDisabled) {
            CommandAdminAddonsInstall(this)
            CommandAdminAddonsUpdate(this)
            CommandAdminAddonsUninstall(this)
        }
    }

    override fun execute(context: CommandContext): CommandResult {
        // An unknown subcommand is reported by the parent.
        if (context.args.isNotEmpty()) return super.execute(context)
        // The GUI needs a player, so when assertPlayer returns true the command stops with FAILED.
        if (context.assertPlayer()) return CommandResult.FAILED
        val player = context.senderAsPlayer()
        // Indexing may query every repository, so the GUI is prepared on an asynchronous task and
        // the command returns SUCCESS before the GUI opens.
        Bukkit.getScheduler().runTaskAsynchronously(plugin) { openGuiAsync(context, player) }
        return CommandResult.SUCCESS
    }

    private fun openGuiAsync(context: CommandContext, player: Player) {
        openGUI(context, player)
    }

    /**
     * A repository with the add-on of it that is installed, if any.
     */
    class AddonState(val repository: AddonRepository, val installedAddon: Addon?)

    companion object {
        /**
         * Millisecond timestamp of the last fully successful checkForUpdates; because it starts at
         * 0, the first call always queries the repositories.
         */
        private var lastUpdateCheck: Long = 0

        /**
         * The repository named by the first argument, after the repositories are checked; null after telling
         * the sender why there is none.
         */
        @JvmStatic
        fun getAddonParameter(context: CommandContext): AddonRepository? {
            context.requireArgs(1)
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_INDEXING)
            // A name is only matched after a successful refresh or one within the last five
            // minutes; a failed refresh returns null after sending the error.
            if (!checkForUpdates()) {
                context.sendError(KingdomsLang.COMMAND_ADMIN_ADDONS_INDEXING_FAILED)
                return null
            }
            val name = context.arg(0)
            // Matches the display name or the path, ignoring case; when several repositories
            // match, the first in the map's iteration order wins.
            val repository = AddonRepository.repository.values.firstOrNull { it.name.equals(name, true) || it.path.equals(name, true) }
            if (repository == null) context.sendError(KingdomsLang.COMMAND_ADMIN_ADDONS_UNKNOWN_ADDON, "addon", name)
            return repository
        }

        /**
         * The repository's state; its add-on's name and versions are put in the placeholders.
         */
        @JvmStatic
        fun getAddonState(repository: AddonRepository, placeholders: MessagePlaceholderProvider): AddonState {
            // The installed add-on is looked up by repository path, not display name; null means
            // not installed and leaves installed-version null.
            val addon = AddonRegistry.getAddon(repository.path)
            placeholders.raws(
                "addon-name", repository.name,
                "latest-version", repository.version,
                "supported-core-version", repository.supportedCoreVersion,
                "installed-version", addon?.description?.version
            )
            return AddonState(repository, addon)
        }

        @JvmStatic
        fun isInstalled(repository: AddonRepository): Boolean = AddonRegistry.getAddon(repository.path) != null

        @JvmStatic
        fun tabCompleteAddons(context: CommandTabContext, filter: (AddonRepository) -> Boolean): List<String> {
            // Suggestions are only offered for the first argument, and the filter limits which
            // repository names appear.
            if (!context.isAtArg(0)) return context.emptyTab()
            return context.suggest(0, AddonRepository.repository.values.filter(filter).map { it.name })
        }

        /**
         * Downloads the repository's latest add-on: a new one (install) or a newer version of the installed one
         * (update), which is then uninstalled. Messages go to the GUI option's handler when given, else to the
         * sender.
         *
         * @return whether nothing went wrong (an update of an up-to-date add-on does nothing).
         */
        @JvmStatic
        fun installOrUpdate(state: AddonState, context: CommandContext, handler: OptionHandler?, install: Boolean): Boolean {
            // Routes each message to one of four targets, depending on whether a handler is
            // present and whether it is an error, so the same checks serve both the command and
            // the GUI.
            val send = { message: KingdomsLang, error: Boolean ->
                when {
                    handler == null && error -> context.sendError(message)
                    handler == null -> context.sendMessage(message)
                    error -> handler.sendError(message)
                    else -> handler.sendMessage(message)
                }
            }
            val repository = state.repository
            val addon = state.installedAddon
            // The checks run in a fixed order and the first failing one ends the call: wrong
            // install state, already current, pending download, then core version; nothing is
            // downloaded until all pass.
            if (install && addon != null) {
                send(KingdomsLang.COMMAND_ADMIN_ADDONS_ALREADY_INSTALLED, true)
                return false
            }
            if (!install && addon == null) {
                send(KingdomsLang.COMMAND_ADMIN_ADDONS_NOT_INSTALLED, true)
                return false
            }
            // isOutdated requires an installed add-on. For example, install=false with
            // isHigher(installed, latest) false sends UP_TO_DATE and returns true without
            // downloading.
            val isOutdated = addon != null && UpdateChecker.isHigher(addon.description.version, repository.version)
            if (!install && !isOutdated) {
                send(KingdomsLang.COMMAND_ADMIN_ADDONS_UP_TO_DATE, false)
                return true
            }
            // A file already downloaded waits for a restart.
            if (Files.exists(repository.downloadPath)) {
                // The file path fills the addon-file placeholder of the mismatch message.
                context.messageContext.raw("addon-file", repository.downloadPath)
                send(KingdomsLang.COMMAND_ADMIN_ADDONS_MISMATCH, true)
                return false
            }
            val currentVersion = Kingdoms.get().description.version
            // A core-version gap only blocks the download when Kingdoms.isStrict() is true;
            // otherwise the download goes ahead.
            if (repository.supportedCoreVersion != null && UpdateChecker.isHigher(currentVersion, repository.supportedCoreVersion) && Kingdoms.isStrict()) {
                send(KingdomsLang.COMMAND_ADMIN_ADDONS_OUTDATED_CORE_VERSION, true)
                return false
            }

            send(KingdomsLang.COMMAND_ADMIN_ADDONS_DOWNLOADING, false)
            try {
                repository.download()
            } catch (e: Exception) {
                // The exception text is stored in both the command's and the handler's
                // placeholders, since send may use either one.
                context.messageContext.raw("message", e.message)
                handler?.settings?.raw("message", e.message)
                send(KingdomsLang.COMMAND_ADMIN_ADDONS_DOWNLOAD_FAILED, true)
                if (KingdomsConfig.DEBUG.getBoolean()) e.printStackTrace()
                return false
            }
            // On an update, the previously installed add-on is passed to AddonRegistry.uninstall
            // with true only after the new file has downloaded; a fresh install just reports
            // success.
            if (isOutdated) {
                AddonRegistry.uninstall(addon, true)
                send(KingdomsLang.COMMAND_ADMIN_ADDONS_FINISH_UPDATING, false)
            } else {
                send(KingdomsLang.COMMAND_ADMIN_ADDONS_INSTALLED, false)
            }
            return true
        }

        /**
         * Uninstalls the add-on (its uninstall hook runs, its file is deleted).
         */
        @JvmStatic
        fun uninstall(addon: Addon, sender: ContextualMessageSender) {
            KLogger.info("Uninstalling addon ${addon.name} v${addon.description.version}")
            sender.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_UNINSTALLING)
            // Unlike the update path, AddonRegistry.uninstall is called here with false.
            AddonRegistry.uninstall(addon, false)
            sender.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_UNINSTALLING_DONE)
        }

        // Repository info is only refreshed if the last successful check is older than five minutes.
        @JvmStatic
        fun checkForUpdates(): Boolean {
            val now = System.currentTimeMillis()
            // Worked example: after a success at time t, a call at t+4 min returns true at once,
            // while a call at t+6 min queries every repository again. A failure leaves
            // lastUpdateCheck unchanged, so the next call retries immediately.
            if (now - lastUpdateCheck < Duration.ofMinutes(5).toMillis()) return true
            for (addon in AddonRepository.repository.values) {
                try {
                    addon.updateInfo()
                } catch (e: Throwable) {
                    KLogger.error("Failed to check for addon updates: ${addon.name} -> ${e.message} (Internet connection problems?)")
                    if (KingdomsConfig.DEBUG.getBoolean()) e.printStackTrace()
                    // One failing repository aborts the loop and reports failure, even though the
                    // repositories before it have already had updateInfo called.
                    return false
                }
            }
            lastUpdateCheck = now
            return true
        }

        @JvmStatic
        fun notifyAboutUpdates(sender: CommandSender) {
            // Only installed add-ons for which isHigher(installed, latest) holds are listed, and
            // nothing is sent when the list is empty.
            val addons = ArrayList<Pair<AddonRepository, Addon>>()
            for (repo in AddonRepository.repository.values) {
                val addon = AddonRegistry.getAddon(repo.path) ?: continue
                if (UpdateChecker.isHigher(addon.description.version, repo.version)) addons.add(Pair(repo, addon))
            }
            if (addons.isEmpty()) return
            // Players get Unicode separator and arrow symbols, while other senders get plain ASCII
            // ones.
            val isPlayer = sender is Player
            val sep = if (isPlayer) "\u25CF" else "|"
            val arrow = if (isPlayer) "\u279C" else "->"
            val addosStr = addons.joinToString("\n") { (repository, addon) ->
                val currentCoreVersion = Kingdoms.get().description.version
                // A required-core-version note is appended only when the repository names a
                // supported core version and isHigher(current core, supported) holds.
                val extra = if (repository.supportedCoreVersion != null && UpdateChecker.isHigher(currentCoreVersion, repository.supportedCoreVersion))
                    " {\$sep}({\$e}Required Kingdoms Version{\$sep}: {\$es}${repository.supportedCoreVersion}{\$sep})"
                else ""
                "  {\$sep}$sep {\$p}${addon.name} {\$s}v${addon.description.version} {\$sep}$arrow {\$s}v${repository.version}$extra"
            }
            // All lines, joined with newlines, fill the update placeholder of a single
            // notification.
            KingdomsLang.COMMAND_ADMIN_ADDONS_NOTIFICATION.sendMessage(sender, MessagePlaceholderProvider().parse("update", addosStr))
        }

        @JvmStatic
        fun openGUI(context: CommandContext, player: Player) {
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_INDEXING)
            // The GUI is prepared before the refresh; if the refresh fails, the error is sent and
            // the GUI is never opened.
            val gui = GUIAccessor.prepare(player, KingdomsGUI.ADDONS)
            if (!checkForUpdates()) {
                context.sendError(KingdomsLang.COMMAND_ADMIN_ADDONS_INDEXING_FAILED)
                return
            }
            // The GUI layout must define a reusable addons option, which setEdits fills once per
            // repository.
            val addonsOption = gui.getReusableOption("addons") ?: throw IllegalStateException("Addons option null for gui")
            val currentVersion = Kingdoms.get().description.version
            gui.settings.raw("current-core-version", currentVersion)

            for (repository in AddonRepository.repository.values) {
                val addon = AddonRegistry.getAddon(repository.path)
                val addonVersion = addon?.description?.version
                val isOutdated = addonVersion != null && UpdateChecker.isHigher(addonVersion, repository.version)
                val isOutdatedCoreVersion = repository.supportedCoreVersion != null && UpdateChecker.isHigher(currentVersion, repository.supportedCoreVersion)
                // These flags drive how the option is shown; waiting_to_restart marks a repository
                // with no installed add-on whose downloaded file already exists.
                val handler = addonsOption.setEdits(
                        "addon-name", repository.name,
                        "latest-version", repository.version,
                        "supported-core-version", repository.supportedCoreVersion,
                        "installed", addon != null,
                        "installed-version", addonVersion,
                        "outdated", isOutdated,
                        "outdated_core_version", isOutdatedCoreVersion,
                        "waiting_to_restart", addon == null && Files.exists(repository.downloadPath)
                )
                handler.settings.parse("description", repository.description)
                // An outdated add-on with a file already downloaded shows the mismatch error and
                // gets no click actions, and continue also skips done() for it.
                if (isOutdated && Files.exists(repository.downloadPath)) {
                    handler.settings.raw("addon-file", repository.downloadPath)
                    handler.sendError(KingdomsLang.COMMAND_ADMIN_ADDONS_MISMATCH)
                    continue
                }
                // Left click installs or updates only when nothing is downloaded yet and the
                // add-on is missing or outdated; right click uninstalls any installed add-on.
                if (!Files.exists(repository.downloadPath) && (isOutdated || addon == null)) {
                    handler.on(ClickType.LEFT) { h: OptionHandler -> confirmInstall(player, isOutdatedCoreVersion, repository, isOutdated, addon, h) }
                }
                if (addon != null) handler.on(ClickType.RIGHT) { h: OptionHandler -> uninstallAddon(player, addon, h) }
                handler.done()
            }
            gui.open()
        }

        /**
         * Runs on the main thread after a successful download, and on an update removes the old
         * add-on with AddonRegistry.uninstall(addon, true).
         */
        private fun finishInstall(isOutdated: Boolean, addon: Addon?, handler: OptionHandler) {
            if (isOutdated) {
                AddonRegistry.uninstall(addon, true)
                handler.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_FINISH_UPDATING)
            } else {
                handler.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_INSTALLED)
            }
        }

        private fun downloadAddon(handler: OptionHandler, repository: AddonRepository, isOutdated: Boolean, addon: Addon?) {
            try {
                handler.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_DOWNLOADING)
                repository.download()
            } catch (e: Exception) {
                handler.settings.raw("message", e.message)
                handler.sendError(KingdomsLang.COMMAND_ADMIN_ADDONS_DOWNLOAD_FAILED)
                e.printStackTrace()
                return
            }
            // Once the asynchronous download ends, the registry changes are moved back to the main
            // server thread with runTask.
            Bukkit.getScheduler().runTask(Kingdoms.get()) { finishInstall(isOutdated, addon, handler) }
        }

        private fun confirmInstall(player: Player, isOutdatedCoreVersion: Boolean, repository: AddonRepository, isOutdated: Boolean, addon: Addon?, handler: OptionHandler) {
            // The inventory is closed before any check, so it closes even when strict mode refuses
            // the install.
            player.closeInventory()
            if (isOutdatedCoreVersion && Kingdoms.isStrict()) {
                handler.sendError(KingdomsLang.COMMAND_ADMIN_ADDONS_OUTDATED_CORE_VERSION)
                return
            }
            // The download runs on an asynchronous task so network I/O does not hold the server
            // thread.
            Bukkit.getScheduler().runTaskAsynchronously(Kingdoms.get()) { downloadAddon(handler, repository, isOutdated, addon) }
        }

        private fun uninstallAddon(player: Player, addon: Addon, handler: OptionHandler) {
            // Follows the same steps as uninstall, but after closing the GUI its messages go
            // through the option handler.
            player.closeInventory()
            KLogger.info("Uninstalling addon ${addon.name} v${addon.description.version}")
            handler.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_UNINSTALLING)
            AddonRegistry.uninstall(addon, false)
            handler.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_UNINSTALLING_DONE)
        }
    }
}

package org.renvaro.commands.admin

import org.bukkit.command.CommandSender
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.config.KingdomsConfig
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.LanguageManager
import org.renvaro.locale.SupportedLanguage
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms
import java.io.IOException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap

/**
 * `/k admin languagePack install|update|uninstall <language>`. A language pack is a language's file, downloaded
 * from `languages.repository-url` of config.yml: `<url><language>.yml`, whose `commit` names the commit it was
 * made from; `<url>commits.yml` names the latest commit of each language, so installed packs can be updated.
 */
class CommandAdminLanguagePack(parent: KingdomsParentCommand) : KingdomsParentCommand("languagePack", parent) {
    init {
        // No subcommands are created for a disabled command.
        if (!isDisabled) {
            CommandAdminLanguagePacksInstall(this)
            CommandAdminLanguagePacksUpdate(this)
            CommandAdminLanguagePacksUninstall(this)
        }
    }

    companion object {
        /**
         * The latest commit of each language, as of the last [checkForUpdates].
         */
        private val latestCommits: MutableMap<SupportedLanguage, String> = ConcurrentHashMap()

        /**
         * Plain concatenation, so the configured URL must end with its separator.
         */
        private fun url(file: String) = URL(KingdomsConfig.LANGUAGES_REPOSITORY_URL.getString() + file)

        /**
         * The language named by the first argument; null after telling the sender there is none.
         */
        @JvmStatic
        fun getLanguageParameter(context: CommandContext): SupportedLanguage? {
            // Ends the command when no argument was given.
            context.requireArgs(1)
            val language = SupportedLanguage.fromName(context.arg(0))
            // Callers must stop on null, as the error has already been sent.
            if (language == null) context.sendError(KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_UNKNOWN_LANGUAGE, "lang", context.arg(0))
            return language
        }

        @JvmStatic
        fun tabCompleteLanguages(context: CommandTabContext, filter: (SupportedLanguage) -> Boolean): List<String> {
            if (!context.isAtArg(0)) return context.emptyTab()
            // Suggests the enum names of the languages that pass the filter.
            return context.suggest(0, SupportedLanguage.VALUES.filter(filter).map { it.name })
        }

        /**
         * Reads the latest commit of each language from the repository.
         *
         * @return whether the repository could be read.
         */
        @JvmStatic
        fun checkForUpdates(): Boolean {
            val text = try {
                // The whole file is read into memory as UTF-8.
                url("commits.yml").openStream().use { String(it.readAllBytes(), StandardCharsets.UTF_8) }
            } catch (ex: IOException) {
                KLogger.error("Failed to check for language pack updates: ${ex.message} (Internet connection problems?)")
                if (KingdomsConfig.DEBUG.getBoolean()) ex.printStackTrace()
                // On failure the commits from an earlier check stay as they were.
                return false
            }
            // One "<language>: <commit>" a line.
            for (line in text.lines()) {
                val colon = line.indexOf(':')
                // Lines without a colon or with an unknown language are skipped.
                if (colon < 0) continue
                val language = SupportedLanguage.fromName(line.substring(0, colon).trim()) ?: continue
                // Quotes around the commit are removed. Entries are merged, so a language missing
                // from the file keeps its earlier commit.
                latestCommits[language] = line.substring(colon + 1).trim().removeSurrounding("'").removeSurrounding("\"")
            }
            return true
        }

        private fun isOutdated(language: SupportedLanguage): Boolean {
            val latest = latestCommits[language] ?: return false
            // A language that is not installed is never outdated.
            return language.isInstalled() && latest != language.installedCommitSHA
        }

        /**
         * Tells the sender which installed language packs have a newer commit, if any.
         */
        @JvmStatic
        fun notifyAboutUpdates(sender: CommandSender) {
            val outdated = SupportedLanguage.VALUES.filter(::isOutdated)
            if (outdated.isEmpty()) return
            KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_NOTIFICATION.sendMessage(sender, "languages", outdated.joinToString(", ") { it.getNativeName() })
        }

        /**
         * Downloads the language's pack: a language not installed yet (install), or a newer commit of an
         * installed one (update). The languages are then read again.
         *
         * @return whether it failed.
         */
        @JvmStatic
        fun downloadOrUpdate(install: Boolean, sender: CommandSender, language: SupportedLanguage, context: CommandContext): Boolean {
            // Set first, so that every message below can show the language.
            context.`var`("lang", language.getNativeName())
            if (install && language.isInstalled()) {
                context.sendError(KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_ALREADY_INSTALLED)
                // True means the command failed.
                return true
            }
            if (!install) {
                if (!language.isInstalled()) {
                    context.sendError(KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_NOT_INSTALLED)
                    return true
                }
                // When the repository can't be read, the update downloads anyway instead of
                // reporting the pack up to date.
                if (checkForUpdates() && !isOutdated(language)) {
                    context.sendMessage(sender, KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_UP_TO_DATE)
                    // Already up to date counts as success.
                    return false
                }
            }

            context.sendMessage(sender, KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_DOWNLOADING)
            try {
                val file = language.file
                // The languages folder may not exist before the first install.
                Files.createDirectories(file.parent)
                // Overwrites the installed file of an update.
                url(language.getLowerCaseName() + ".yml").openStream().use { Files.copy(it, file, StandardCopyOption.REPLACE_EXISTING) }
            } catch (ex: IOException) {
                context.`var`("message", ex.message)
                context.sendError(KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_DOWNLOAD_FAILED)
                if (KingdomsConfig.DEBUG.getBoolean()) ex.printStackTrace()
                return true
            }

            // Reloads every language, so the new file is read.
            LanguageManager.load(Kingdoms.getFolder())
            context.sendMessage(sender, if (install) KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_INSTALLED else KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_UPDATED)
            return false
        }

        /**
         * Deletes the language's file and forgets its messages.
         */
        @JvmStatic
        fun uninstall(sender: CommandSender, language: SupportedLanguage) {
            // A missing file is not an error. Other I/O errors reach the caller.
            Files.deleteIfExists(language.file)
            language.uninitialize()
            KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_UNINSTALLED.sendMessage(sender, "lang", language.getNativeName())
        }
    }
}

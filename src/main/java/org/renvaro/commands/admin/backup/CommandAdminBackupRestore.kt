/*
 * Restores a named archive from the backups folder, either into a separate folder in the temporary
 * area or into the plug-in's live data folder. The first argument is checked as a path and must
 * exist, and an optional second boolean picks the separate folder. In the live case, a yes/no
 * confirmation leads to recording the backup path in the global config and shutting the server
 * down. The separate case runs asynchronously and holds the backup write lock, which the take
 * command also uses, so a take and this restore cannot overlap.
 */
package org.renvaro.commands.admin.backup

import org.bukkit.Bukkit
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.main.Kingdoms
import org.renvaro.main.KingdomsGlobalsCenter
import org.renvaro.managers.TempKingdomsFolder
import org.renvaro.managers.backup.KingdomsBackup
import org.renvaro.utils.fs.FSUtil
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import java.util.stream.Collectors
import kotlin.io.path.nameWithoutExtension

class CommandAdminBackupRestore(command: KingdomsParentCommand) : KingdomsCommand("restore", command) {
    override fun execute(context: CommandContext): CommandResult {
        context.requireArgs(1)
        val backup: KingdomsBackup = context.plugin.backupManager
        val s = context.arg(0)
        // Rejects malformed names before they are resolved against the backups folder.
        if (!FSUtil.isValidPath(s)) {
            return context.`var`("arg", s).fail(KingdomsLang.INVALID_PATH)
        }
        val path = backup.backupsFolder.resolve(s)
        if (!Files.exists(path)) {
            context.`var`("backup_path", path.toAbsolutePath())
            return context.fail(KingdomsLang.COMMAND_ADMIN_BACKUP_RESTORE_DOESNT_EXIST)
        }

        // Without a second argument the live folder is used, and an argument that does not parse
        // as a boolean ends the command as failed.
        val z = if (context.hasArgs(2)) context.parseBool(1) ?: return CommandResult.FAILED else false

        val destination = if (z) {
            // For example, the argument daily.zip resolves to Restored Backups/daily.zip, and
            // taking its parent plus the name without the extension gives the folder Restored
            // Backups/daily.
            val source = TempKingdomsFolder.getOrCreateFolder("Restored Backups").resolve(s)
            source.parent.resolve(source.nameWithoutExtension)
        } else Kingdoms.getFolder()
        context.`var`("destination", destination.toAbsolutePath().toString())

        if (!z) {
            // Restoring into the live folder happens on the next startup, so ask for confirmation and shut down
            context.requireYesNo(Duration.ofSeconds(30)) {
                scheduleRestore(path, it)
            }
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_BACKUP_RESTORE_WARNING)
            return CommandResult.SUCCESS
        }

        context.sendMessage(KingdomsLang.COMMAND_ADMIN_BACKUP_RESTORE_RESTORING)
        Kingdoms.taskScheduler().async().execute {
            performRestore(backup, context, destination, path)
        }
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String?> {
        if (context.isAtArg(0)) {
            val backupsFolder = context.plugin.backupManager.backupsFolder
            val list: List<String?>
            if (!Files.exists(backupsFolder)) {
                list = emptyList()
            } else {
                // Suggests the names of regular files only, so subfolders are left out.
                list = Files.list(backupsFolder)
                    .filter { path: Path? -> this.isBackupFile(path!!) }
                    .map { path: Path? -> this.nameOf(path!!) }
                    .collect(Collectors.toList())
            }

            if (list.isNotEmpty()) return context.suggest(0, list)
            return context.tabComplete("No backups available")
        }

        if (context.isAtArg(1)) {
            return context.tabComplete("[restore to another folder?]", "true")
        }
        return context.emptyTab()
    }

    private fun scheduleRestore(path: Path, confirmation: String): Boolean {
        // Saved to disk straight away so the path survives the shutdown below.
        KingdomsGlobalsCenter.get()["restore-backup"] =
            path.toAbsolutePath().toString()
        KingdomsGlobalsCenter.adapter().saveConfig()
        // On the next tick, so that the command ends before the plug-in is disabled.
        Kingdoms.taskScheduler().sync().execute { Bukkit.shutdown() }
        return false
    }

    private fun performRestore(backup: KingdomsBackup, context: CommandContext, destination: Path, backupPath: Path) {
        val lock = backup.lock.writeLock()
        // Waits at most five seconds for a take or another restore that holds the write lock.
        val acquiredLock = CommandAdminBackup.waitForLock(lock)
        if (!acquiredLock) {
            context.fail(KingdomsLang.COMMAND_ADMIN_BACKUP_BUSY)
            return
        }

        try {
            // Flush this.
            FSUtil.deleteFolder(destination)
            Files.createDirectories(destination)

            plugin.backupManager.restore(backupPath, destination, true)
        } finally {
            // Unlocked even if deleting or restoring throws, in which case the restored message is
            // skipped.
            lock.unlock()
        }

        context.sendMessage(KingdomsLang.COMMAND_ADMIN_BACKUP_RESTORE_RESTORED)
    }

    private fun isBackupFile(path: Path): Boolean {
        return Files.isRegularFile(path)
    }

    private fun nameOf(path: Path): String {
        return path.fileName.toString()
    }
}

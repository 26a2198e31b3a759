/*
 * Takes a new backup under a name given by the sender and writes it into the backups folder off
 * the main thread. The work holds the backup write lock, waiting up to five seconds for it, so it
 * cannot run alongside a restore. Every exit after the lock is acquired releases it, whether the
 * name is taken, resolving fails or the backup throws.
 */
package org.renvaro.commands.admin.backup

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.main.Kingdoms
import org.renvaro.managers.backup.KingdomsBackup
import java.nio.file.Files

class CommandAdminBackupTake(command: KingdomsParentCommand) : KingdomsCommand("take", command) {
    override fun execute(context: CommandContext): CommandResult {
        context.requireArgs(1)
        val backup: KingdomsBackup = context.plugin.backupManager
        val s = context.arg(0)
        Kingdoms.taskScheduler().async().execute { runTake(backup, context, s) }
        return CommandResult.SUCCESS
    }

    private fun runTake(backup: KingdomsBackup, context: CommandContext, s: String) {
        val lock = backup.lock.writeLock()
        val acquiredLock = CommandAdminBackup.waitForLock(lock)
        if (!acquiredLock) {
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_BACKUP_BUSY)
            return
        }

        context.sendMessage(KingdomsLang.COMMAND_ADMIN_BACKUP_TAKE_TAKING)

        // Names without an extension are saved as zip archives
        val fileName = if (s.contains('.')) s else "$s.zip"
        // Resolving can throw on an unusable name, so the lock is released before the exception
        // propagates.
        val path = try {
            backup.backupsFolder.resolve(fileName)
        } catch (e: Exception) {
            lock.unlock()
            throw e
        }
        context.`var`("backup_path", path)
        // An existing file is never overwritten, and the command fails instead.
        if (Files.exists(path)) {
            lock.unlock()
            context.fail(KingdomsLang.COMMAND_ADMIN_BACKUP_TAKE_NAME_TAKEN)
            return
        }

        try {
            backup.takeBackup(path)
            context.`var`("backup_path", path)
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_BACKUP_TAKE_SUCCESS)
        } catch (e: Exception) {
            e.printStackTrace()
            context.fail(KingdomsLang.COMMAND_ADMIN_BACKUP_TAKE_ERROR)
            return
        } finally {
            lock.unlock()
        }
    }
}

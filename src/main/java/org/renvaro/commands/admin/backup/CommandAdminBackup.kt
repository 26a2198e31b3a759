/*
 * Registers take and restore as children of a backup command and gives both a shared, bounded wait
 * on a lock before they touch backups.
 */
package org.renvaro.commands.admin.backup

import org.renvaro.commands.KingdomsParentCommand
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock

class CommandAdminBackup(command: KingdomsParentCommand) : KingdomsParentCommand("backup", command) {
    init {
        CommandAdminBackupTake(this)
        CommandAdminBackupRestore(this)
    }

    companion object {
        @JvmStatic
        fun waitForLock(lock: Lock): Boolean {
            // Returns false if the lock is not acquired within five seconds.
            return lock.tryLock(5, TimeUnit.SECONDS)
        }
    }
}

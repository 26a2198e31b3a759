/*
 * Starts a health checkup, optionally including chunk operations and fixing what it finds.
 * Arguments are lowercased and searched for the words fix and chunkoperations in any position. The
 * checkup runs on an async task, and a new one is refused while HealthCheckupProcessor reports one
 * running.
 */
package org.renvaro.commands.admin

import java.time.Duration
import java.util.Locale
import java.util.UUID

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.main.Kingdoms
import org.renvaro.managers.fsck.HealthCheckupProcessor
import org.renvaro.utils.cooldown.Cooldown

class CommandAdminFSCK(parent: KingdomsParentCommand) : KingdomsCommand("fsck", parent) {
    companion object {
        /**
         * Keyed by the sender's UUID, so each sender's fix confirmation window is tracked
         * separately.
         */
        private val fixCooldown = Cooldown<UUID>()
        private fun runHealthCheck(context: CommandContext, args: List<String>, fix: Boolean) {
            HealthCheckupProcessor(
                context,
                args.contains("chunkoperations"),
                fix
            ).handle()
        }
    }

    override fun execute(context: CommandContext): CommandResult {
        if (HealthCheckupProcessor.isRunning()) {
            return context.fail(KingdomsLang.COMMAND_ADMIN_FSCK_ALREADY_RUNNING)
        }
        // Lowercasing with a fixed English locale lets FIX or chunkOperations match the lowercase
        // words checked here and in runHealthCheck, whatever the server's default locale is.
        val args = context.args.map { it!!.lowercase(Locale.ENGLISH) }
        val fix = args.contains("fix")
        // The first "fix" request only warns; repeating it within 15 seconds runs the fix.
        if (fix && !fixCooldown.isInCooldown(context.receiverUUID)) {
            fixCooldown.add(context.receiverUUID, Duration.ofSeconds(15))
            return context.fail(KingdomsLang.COMMAND_ADMIN_FSCK_FIX_WARNING)
        }
        context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_SCANNING)
        Kingdoms.taskScheduler().async()
            .execute(Runnable { runHealthCheck(context, args, fix) })
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        if (!context.isAtArg(0) && !context.isAtArg(1)) return context.emptyTab()
        val args = listOf("chunkOperations", "fix")
        val results = context.tabComplete(*args.toTypedArray())
        // Drops suggestions that are already typed, ignoring case, so after entering fix only
        // chunkOperations is offered.
        return results.filter { t -> context.args.none { it.equals(t, ignoreCase = true) } }
            .toMutableList()
    }
}

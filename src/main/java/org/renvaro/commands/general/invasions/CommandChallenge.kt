/*
 * Lets a kingdom member challenge another kingdom. The command checks the config, the arguments,
 * the sender, kingdom membership and the INVADE permission, then opens the challenge GUI with one
 * click action for each time option. Clicking an option records the challenge in the target's
 * challenges map with an expiry time. It also logs the challenge on both kingdoms, notifies their
 * online members and closes the inventory.
 */
package org.renvaro.commands.general.invasions

import org.bukkit.entity.Player
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.model.logs.misc.challenge.LogKingdomChallenged
import org.renvaro.constants.group.model.logs.misc.challenge.LogKingdomChallenger
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.StandardKingdomPermission
import org.renvaro.gui.GUIAccessor
import org.renvaro.gui.InteractiveGUI
import org.renvaro.gui.KingdomsGUI
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.MessageHandler
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.internal.functional.Fn
import org.renvaro.utils.time.TimeUtils

class CommandChallenge : KingdomsCommand("challenge", true) {
    override fun execute(context: CommandContext): CommandResult {
        if (!KingdomsConfig.Invasions.CHALLENGES_ENABLED.manager.getBoolean()) {
            MessageHandler.sendPluginMessage(context.messageReceiver, "&4Challenges aren't enabled")
            return CommandResult.FAILED
        }
        // Each context guard returns true when its check fails, which ends the command with
        // FAILED. assertHasKingdom runs before the non-null assertion on kingdomPlayer.kingdom
        // below.
        if (context.requireArgs(1)) return CommandResult.FAILED
        if (context.assertPlayer()) return CommandResult.FAILED
        if (context.assertHasKingdom()) return CommandResult.FAILED

        val kingdomPlayer = context.kingdomPlayer
        val challenger = kingdomPlayer.kingdom!!
        val player = context.senderAsPlayer()

        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.INVADE)) {
            return context.fail(StandardKingdomPermission.INVADE.deniedMessage)
        }
        // The target comes from the argument selector, and a null result ends the command as
        // FAILED.
        val target = context.generalSelector(false) as Kingdom? ?: return CommandResult.FAILED
        if (target.id == challenger.id) return context.fail(KingdomsLang.COMMAND_CHALLENGE_YOURSELF)
        // Challenges are keyed by the challenger's id, so a target holds one entry per challenger.
        // This check runs only when the command starts, not when the GUI option is later clicked.
        if (target.challenges.containsKey(challenger.id)) {
            return context.fail(KingdomsLang.COMMAND_CHALLENGE_ALREADY_CHALLENGED)
        }

        val gui = GUIAccessor.prepare(player, KingdomsGUI.CHALLENGE) ?: return CommandResult.FAILED
        // Each option gets its own click action that captures that option name, so the clicked
        // option decides how long the challenge lasts.
        for (option in gui.getRemainingOptions("time")) {
            gui.push(option, {
                this.issueChallenge(gui, option, target, challenger, kingdomPlayer, player)
            })
        }

        gui.open()
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        return context.tabCompleteGeneralSelector(false, true, Fn.alwaysTrue())
    }

    private fun issueChallenge(gui: InteractiveGUI, option: String, kingdom: Kingdom, challenger: Kingdom, kingdomPlayer: KingdomPlayer, player: Player) {
        val section = gui.getOptionsSection().getSection(option)
        val now = System.currentTimeMillis()
        // Expiry is an absolute epoch-millisecond time. For example, if parseTime returns
        // 3,600,000 for the option's time string, expires is now plus one hour.
        val expires = now + TimeUtils.parseTime(section.getString("time"))

        // Plain map assignment replaces any earlier expiry from the same challenger.
        kingdom.challenges[challenger.id] = expires
        kingdom.log(LogKingdomChallenged(challenger, kingdomPlayer, expires))
        challenger.log(LogKingdomChallenger(kingdom, kingdomPlayer, expires))

        // Members of the challenged kingdom get placeholders for the clicking player only. The
        // challenger's members also get the challenged kingdom as context.
        val messageTarget = MessagePlaceholderProvider().withContext(player)
        val messageChallenger = MessagePlaceholderProvider().withContext(player).withContext(kingdom)

        kingdom.onlineMembers.forEach {
            KingdomsLang.COMMAND_CHALLENGE_CHALLENGED.sendMessage(it, messageTarget)
        }
        challenger.onlineMembers.forEach {
            KingdomsLang.COMMAND_CHALLENGE_NOTIFY_SELF_MEMBERS.sendMessage(it, messageChallenger)
        }
        // Closes the challenge GUI once a time has been chosen.
        player.closeInventory()
    }
}

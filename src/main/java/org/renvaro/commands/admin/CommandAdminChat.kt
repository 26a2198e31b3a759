/*
 * Lets an admin move another player into a chat channel. The command reads a player and a channel
 * id and fills message variables from them. It rejects unknown channels and any channel the player
 * is already in, then switches the channel on an async task, reporting back only if the switch
 * event was not cancelled.
 */
package org.renvaro.commands.admin

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.KingdomsChatChannel
import org.renvaro.locale.KingdomsLang
import org.renvaro.main.Kingdoms
import org.renvaro.utils.internal.functional.Fn

class CommandAdminChat(parent: KingdomsParentCommand) : KingdomsCommand("chat", parent) {
    companion object {
        /**
         * setChatChannel returns an event, and a cancelled event means the switch was blocked, so
         * no confirmation is sent.
         */
        private fun switchChannel(player: KingdomPlayer, channel: KingdomsChatChannel, context: CommandContext) {
            val event = player.setChatChannel(channel)
            if (!event.isCancelled) {
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_CHAT_SWITCHED)
            }
        }
    }

    override fun execute(context: CommandContext): CommandResult {
        context.requireArgs(2)
        val player = context.getOfflinePlayer(0) ?: return CommandResult.FAILED
        val invalidChannel = context.arg(1)
        context.messageContext.withContext(player)
        // The raw argument is stored first so the unknown-channel message can show what was typed;
        // once the lookup succeeds it is overwritten with the real name.
        context.`var`("channel_name", invalidChannel)
        val channel = KingdomsChatChannel.fromId(invalidChannel) ?: return context.fail(KingdomsLang.COMMAND_CHAT_UNKNOWN_CHANNEL)
        context.`var`("channel_name", channel.name)
        context.`var`("channel_color", channel.color)
        val kingdomPlayer = KingdomPlayer.getKingdomPlayer(player)
        if (kingdomPlayer.chatChannel == channel) {
            return context.fail(KingdomsLang.COMMAND_CHAT_ALREADY_IN_CHANNEL)
        }
        Kingdoms.taskScheduler().async().execute(Runnable { switchChannel(kingdomPlayer, channel, context) })
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        if (context.isAtArg(0)) return context.getPlayers(0)
        if (context.isAtArg(1)) return context.getChannels(1, Fn.alwaysTrue())
        return context.emptyTab()
    }
}

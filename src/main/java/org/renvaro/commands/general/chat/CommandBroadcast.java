/*
 * Sends a kingdom-wide announcement. After checking membership, the broadcast permission and the
 * sender's mute, it builds one placeholder set and sends the same formatted message to each
 * receiver. Receivers are the kingdom's online members plus every other online player flagged as a
 * spy.
 */
package org.renvaro.commands.general.chat;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Sends a message to every online member of the sender's kingdom, and to spies.
 */
public class CommandBroadcast extends KingdomsCommand {
    public CommandBroadcast() {
        super("broadcast", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        if (!kp.hasPermission(StandardKingdomPermission.BROADCAST)) {
            StandardKingdomPermission.BROADCAST.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }
        // A muted sender is refused; the check asks CommandMute by the player's UUID.
        if (CommandMute.isMuted(player.getUniqueId())) return context.fail(KingdomsLang.COMMAND_BROADCAST_MUTED);

        Kingdom kingdom = kp.getKingdom();
        // Built once and shared by every receiver. The message placeholder holds all arguments
        // joined, and both the kingdom and the sender are added as context.
        MessagePlaceholderProvider placeholders = new MessagePlaceholderProvider()
                .withContext(kingdom).parse("message", context.joinArgs()).withContext(player);
        List<Player> receivers = kingdom.getOnlineMembers();
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Spies outside the kingdom are appended; the contains check keeps a spy who is also a
            // member from getting the message twice.
            if (!receivers.contains(online) && KingdomPlayer.getKingdomPlayer(online).isSpy()) receivers.add(online);
        }
        for (Player receiver : receivers) KingdomsLang.COMMAND_BROADCAST_FORMAT.sendMessage(receiver, placeholders);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return context.isAtArg(0) ? context.tabComplete("<message>") : context.emptyTab();
    }
}

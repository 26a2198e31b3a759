/*
 * Switches a player's chat channel and, as a chat listener, limits who receives lines said in a
 * kingdom channel. execute picks a channel by its id, or takes the next enum value, then asks
 * KingdomPlayer to switch, which can be cancelled. onChat runs at high priority and skips events
 * already cancelled. It leaves players without a kingdom and the global channel alone. It cancels
 * lines from players in CommandMute's shared muted set and otherwise trims the recipients to
 * channelMembers, so a muted player can still talk in global chat.
 */
package org.renvaro.commands.general.chat;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.KingdomsChatChannel;
import org.renvaro.locale.KingdomsLang;

/**
 * Sets the channel the sender's chat lines go to: {@code /k chat <channel>}, or the next channel without one.
 * A line said in a channel other than the global one reaches only the players of that channel.
 */
public class CommandChat extends KingdomsCommand implements Listener {
    public CommandChat() {
        super("chat", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();

        KingdomsChatChannel channel;
        if (context.hasArgs(1)) {
            context.var("channel_name", context.arg(0));
            channel = KingdomsChatChannel.fromId(context.arg(0));
            if (channel == null) return context.fail(KingdomsLang.COMMAND_CHAT_UNKNOWN_CHANNEL);
        } else {
            KingdomsChatChannel[] channels = KingdomsChatChannel.values();
            // Walks the enum in declaration order and wraps around: the last channel, ordinal n-1,
            // gives n % n = 0, the first channel.
            channel = channels[(kp.getChatChannel().ordinal() + 1) % channels.length];
        }
        context.var("channel_name", channel.getName()).var("channel_color", channel.getColor());

        // With no argument this only triggers if the enum has a single value, since cycling
        // otherwise always picks a different channel.
        if (kp.getChatChannel() == channel) return context.fail(KingdomsLang.COMMAND_CHAT_ALREADY_IN_CHANNEL);
        // A cancelled switch ends here without any message from this command.
        if (kp.setChatChannel(channel).isCancelled()) return CommandResult.FAILED;
        context.sendMessage(KingdomsLang.COMMAND_CHAT_SWITCHED);
        return CommandResult.SUCCESS;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        Kingdom kingdom = kp.getKingdom();
        KingdomsChatChannel channel = kp.getChatChannel();
        // Global chat and players without a kingdom keep the event's recipients untouched, and
        // mutes aren't checked for them.
        if (kingdom == null || channel == KingdomsChatChannel.GLOBAL) return;

        if (CommandMute.isMuted(player.getUniqueId())) {
            event.setCancelled(true);
            KingdomsLang.COMMAND_BROADCAST_MUTED.sendError(player);
            return;
        }
        // retainAll drops every recipient not in the channel's list, including players other
        // listeners added; duplicates in the list do no harm.
        event.getRecipients().retainAll(channelMembers(kingdom, channel));
    }

    /**
     * The online players who read the channel of a member of the kingdom.
     */
    private static List<Player> channelMembers(Kingdom kingdom, KingdomsChatChannel channel) {
        // A copy, so ally and truce members can be appended without touching the kingdom's own
        // list; channels not matched below get only the kingdom's members.
        List<Player> members = new ArrayList<>(kingdom.getOnlineMembers());
        switch (channel) {
            case NATION:
                Nation nation = kingdom.getNation();
                // Nation chat uses the nation's list instead; a kingdom without a nation falls
                // back to its own members.
                if (nation != null) members = nation.getOnlineMembers();
                break;
            case ALLY:
                for (Kingdom ally : kingdom.getKingdomsWithRelation(KingdomRelation.ALLY)) members.addAll(ally.getOnlineMembers());
                break;
            case TRUCE:
                for (Kingdom truce : kingdom.getKingdomsWithRelation(KingdomRelation.TRUCE)) members.addAll(truce.getOnlineMembers());
                break;
            default:
                break;
        }
        return members;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        // The predicate accepts every channel, so all are suggested for the first argument.
        return context.isAtArg(0) ? context.getChannels(0, channel -> true) : context.emptyTab();
    }
}

package org.renvaro.commands.general.chat;

import java.util.List;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.KingdomsChatChannel;
import org.renvaro.locale.KingdomsLang;

/**
 * Sets the channel the sender's chat lines go to: {@code /k chat <channel>}, or the next channel without one.
 */
public class CommandChat extends KingdomsCommand {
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
            channel = channels[(kp.getChatChannel().ordinal() + 1) % channels.length];
        }
        context.var("channel_name", channel.getName()).var("channel_color", channel.getColor());

        if (kp.getChatChannel() == channel) return context.fail(KingdomsLang.COMMAND_CHAT_ALREADY_IN_CHANNEL);
        if (kp.setChatChannel(channel).isCancelled()) return CommandResult.FAILED;
        context.sendMessage(KingdomsLang.COMMAND_CHAT_SWITCHED);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return context.isAtArg(0) ? context.getChannels(0, channel -> true) : context.emptyTab();
    }
}

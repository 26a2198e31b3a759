/*
 * Lets a muted member talk again, reusing CommandMute.target so that unmuting goes through the
 * same permission, kingdom and rank checks as muting. Removal from CommandMute's shared muted set
 * reports whether the player was muted. On success every online member of the kingdom is told.
 */
package org.renvaro.commands.general.chat;

import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;

/**
 * Lets a member muted with {@code /k mute} talk to the kingdom again.
 */
public class CommandUnmute extends KingdomsCommand {
    public CommandUnmute() {
        super("unmute", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        KingdomPlayer target = CommandMute.target(context);
        if (target == null) return CommandResult.FAILED;
        // unmute returns false when the id wasn't in the set, so unmuting twice gives the
        // not-muted message.
        if (!CommandMute.unmute(target.getId())) return context.fail(KingdomsLang.COMMAND_UNMUTE_NOT_MUTED);

        // target() has already set the target's name as "target"; this adds the sender's name for
        // the message.
        context.var("player", context.senderAsPlayer().getName());
        for (Player member : context.getKingdom().getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_UNMUTE_UNMUTED);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        Kingdom kingdom = context.getKingdom();
        if (!context.isAtArg(0) || kingdom == null) return context.emptyTab();
        return context.getKingdomPlayers(kingdom, 0);
    }
}

/*
 * Removes the sending player from their kingdom, refusing non-players, players without a kingdom
 * and the king. It then confirms to the leaver and announces the departure to the kingdom's online
 * members.
 */
package org.renvaro.commands.general.others;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.locale.KingdomsLang;

public class CommandLeave extends KingdomsCommand {

    public CommandLeave() {
        super("leave", true);
    }

    @Override
    public CommandResult execute(CommandContext args) {
        if (args.assertPlayer()) return CommandResult.FAILED;
        Player player = args.senderAsPlayer();
        KingdomPlayer info = KingdomPlayer.getKingdomPlayer(player);
        if (!info.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendError(player);
            return CommandResult.FAILED;
        }
        // The king cannot leave through this command.
        if (info.getRank().isKing()) {
            KingdomsLang.COMMAND_LEAVE_KING.sendError(player);
            return CommandResult.FAILED;
        }

        // Captured before leaveKingdom so the success message and the announcement refer to the
        // kingdom that was left.
        final Group kingdom = info.getKingdom();
        info.leaveKingdom(LeaveReason.LEFT);
        KingdomsLang.COMMAND_LEAVE_SUCCESS.sendMessage(player, "kingdom", kingdom.getName());
        // The member list is read after leaveKingdom, so it reflects the kingdom's state once the
        // player has left.
        for (Player pl : kingdom.getOnlineMembers())
            KingdomsLang.COMMAND_LEAVE_ANNOUNCE.sendMessage(pl, "left", player.getName());
        return CommandResult.SUCCESS;
    }
}

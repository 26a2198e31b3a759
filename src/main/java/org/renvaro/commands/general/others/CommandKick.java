package org.renvaro.commands.general.others;

import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.locale.KingdomsLang;

/**
 * Kicks a member, ranked below the sender, out of the sender's kingdom.
 */
public class CommandKick extends KingdomsCommand {
    public CommandKick() {
        super("kick", true);
    }

    /**
     * Kicks the member out of the kingdom, unless it is the kicker or, when the kicker is no admin, a member
     * not ranked below the kicker. The kicker is told why not; the kicked player and the remaining members are
     * told of the kick.
     *
     * @return whether the member was kicked.
     */
    public static boolean kick(Kingdom kingdom, Player kicker, OfflinePlayer member, boolean admin) {
        // Kicking yourself is refused before the member is looked up.
        if (member.getUniqueId().equals(kicker.getUniqueId())) {
            KingdomsLang.COMMAND_KICK_SELF.sendError(kicker);
            return false;
        }

        KingdomPlayer kicked = KingdomPlayer.getKingdomPlayer(member);
        // The member must belong to the given kingdom, not merely to some kingdom.
        if (!kingdom.isMember(kicked)) {
            KingdomsLang.COMMAND_KICK_NOT_IN_KINGDOM.sendError(kicker, "kicked", member.getName());
            return false;
        }
        // Admins skip the rank check. Others need a strictly higher rank, so equal ranks cannot
        // kick each other.
        if (!admin && !KingdomPlayer.getKingdomPlayer(kicker).getRank().isHigherThan(kicked.getRank())) {
            KingdomsLang.COMMAND_KICK_HIGHER_RANK.sendError(kicker);
            return false;
        }

        kicked.leaveKingdom(LeaveReason.KICKED);
        // A listener may have cancelled the leave.
        if (kingdom.isMember(kicked)) return false;

        // A kicked player who is offline gets no message.
        Player kickedPlayer = member.getPlayer();
        if (kickedPlayer != null) KingdomsLang.COMMAND_KICK_KICKED.sendMessage(kickedPlayer, "kingdom", kingdom.getName());
        // This runs after the leave is confirmed, so the kicked player is no longer among the
        // online members here.
        for (Player online : kingdom.getOnlineMembers()) {
            KingdomsLang.COMMAND_KICK_ANNOUNCE.sendMessage(online, "kicked", member.getName(), "kicker", kicker.getName());
        }
        return true;
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);

        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.KICK)) {
            StandardKingdomPermission.KICK.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        // A null player ends the command without a further message here.
        OfflinePlayer member = context.getOfflinePlayer(0);
        if (member == null) return CommandResult.FAILED;
        return kick(kingdomPlayer.getKingdom(), player, member, kingdomPlayer.isAdmin()) ? CommandResult.SUCCESS : CommandResult.FAILED;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        Kingdom kingdom;
        // Suggestions are given only for the first argument, and only from the sender's kingdom's
        // players.
        if (!context.isAtArg(0) || (kingdom = context.getKingdom()) == null) return context.emptyTab();
        return context.getKingdomPlayers(kingdom, 0);
    }
}

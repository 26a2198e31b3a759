/*
 * Handles the demote command: it checks the sender's rank-management permission, resolves and
 * validates the target, and refuses to demote a king, an equal or higher rank, or the lowest
 * member rank. The rank change itself goes through the target's changeRank, which returns an event
 * that listeners may cancel or alter, and the rank named to online members is read back from that
 * event. Tab completion offers the names of the sender's kingdom's players.
 */
package org.renvaro.commands.general.ranking;

import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.RankEvent;
import org.renvaro.events.general.ranks.RankIdentifier;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Moves a member of the sender's kingdom, ranked below the sender, one rank down.
 */
public class CommandDemote extends KingdomsCommand {
    public CommandDemote() {
        super("demote", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);

        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        // Holding the permission is required even of admins; admin status only matters later, in
        // the rank comparison.
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.MANAGE_RANKS)) {
            StandardKingdomPermission.MANAGE_RANKS.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        OfflinePlayer target = context.getOfflinePlayer(0);
        // No message is sent here when the name resolves to no player; the command just fails.
        if (target == null) return CommandResult.FAILED;
        if (target.getUniqueId().equals(player.getUniqueId())) return context.fail(KingdomsLang.COMMAND_DEMOTE_SELF);

        Kingdom kingdom = kingdomPlayer.getKingdom();
        KingdomPlayer demoted = KingdomPlayer.getKingdomPlayer(target);
        // The variable is set before the membership check so later messages can name the target,
        // while the not-a-member reply reuses the kick command's text and so needs its own
        // variable.
        context.var("demoted", target.getName());
        if (!kingdom.isMember(demoted)) {
            context.var("kicked", target.getName());
            return context.fail(KingdomsLang.COMMAND_KICK_NOT_IN_KINGDOM);
        }

        Rank rank = demoted.getRank();
        if (rank.isKing()) return context.fail(KingdomsLang.COMMAND_DEMOTE_CANT_DEMOTE_KING);
        // Admins skip the comparison; anyone else must hold a rank for which isHigherThan the
        // target's rank is true, so a target of the same rank is refused.
        if (!kingdomPlayer.isAdmin() && !kingdomPlayer.getRank().isHigherThan(rank))
            return context.fail(KingdomsLang.COMMAND_DEMOTE_CANT_DEMOTE);
        // The lowest member rank can't go lower.
        if (kingdom.getRanks().isMemberRank(rank)) return context.fail(KingdomsLang.COMMAND_DEMOTE_MEMBER);

        // The demote identifier picks the new rank, and byPlayer records the sender as the one
        // making the change.
        RankEvent event = demoted.changeRank(new PlayerRankChangeContext(kingdom, RankIdentifier.demote()).byPlayer(kingdomPlayer));
        if (event.isCancelled()) return CommandResult.FAILED;

        // Listeners may change the rank given, so the announced rank is the event's.
        rank = event.getRank();
        // Each online member gets the message, built with the sender as placeholder context,
        // naming the target and the coloured new rank.
        for (Player member : kingdom.getOnlineMembers()) {
            KingdomsLang.COMMAND_DEMOTE_DEMOTED.sendMessage(member, new MessagePlaceholderProvider().withContext(player)
                    .parse("rank", rank.getColor() + rank.getName())
                    .parse("demoted", target.getName()));
        }
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        // Names are offered only for the first argument and only when a kingdom is known for the
        // sender.
        if (!context.isAtArg(0) || context.getKingdom() == null) return context.emptyTab();
        return context.getKingdomPlayers(context.getKingdom(), 0);
    }
}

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
 * Moves a member of the sender's kingdom one rank up.
 */
public class CommandPromote extends KingdomsCommand {
    public CommandPromote() {
        super("promote", true);
    }

    /**
     * Promotes the member one rank up in the promoter's kingdom, unless the new rank would be the king's or not
     * below the promoter's own (admins may give any rank but the king's). The promoter is told why not; the
     * kingdom's online members are told of the promotion.
     *
     * @return whether the member was promoted.
     */
    public static boolean promote(KingdomPlayer promoter, KingdomPlayer promoted) {
        // The promoter may have no online player, so errors are only sent when there is one.
        Player sender = promoter.getPlayer();
        Kingdom kingdom = promoted.getKingdom();
        OfflinePlayer promotedPlayer = promoted.getOfflinePlayer();
        // The rank is worked out ahead so it can be checked; changeRank gets the same promote
        // identifier.
        Rank newRank = RankIdentifier.promote().identify(kingdom, promoted);
        // Promotion never reaches the king's rank; the crown changes hands only through the king
        // command.
        if (newRank.isKing()) {
            if (sender != null) KingdomsLang.COMMAND_PROMOTE_KING.sendError(sender);
            return false;
        }
        // Admins skip the comparison; anyone else may only give a rank strictly below their own.
        if (!promoter.isAdmin() && !promoter.getRank().isHigherThan(newRank)) {
            if (sender != null) KingdomsLang.COMMAND_PROMOTE_CANT_PROMOTE.sendError(sender);
            return false;
        }

        RankEvent event = promoted.changeRank(new PlayerRankChangeContext(kingdom, RankIdentifier.promote()).byPlayer(promoter));
        // A cancelled event leaves the rank unchanged and tells no one.
        if (event.isCancelled()) return false;

        // Listeners may change the rank given, so the announced rank is the event's.
        Rank rank = event.getRank();
        for (Player member : kingdom.getOnlineMembers()) {
            // Placeholders take the promoted player as context, while demotion takes the demoter.
            KingdomsLang.COMMAND_PROMOTE_PROMOTED.sendMessage(member, new MessagePlaceholderProvider().withContext(promotedPlayer)
                    .parse("rank", rank.getColor() + rank.getName())
                    .parse("promoted", promotedPlayer.getName()));
        }
        return true;
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);

        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        // The rank permission is checked before the target is looked up.
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.MANAGE_RANKS)) {
            StandardKingdomPermission.MANAGE_RANKS.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        OfflinePlayer target = context.getOfflinePlayer(0);
        if (target == null) return CommandResult.FAILED;
        if (target.getUniqueId().equals(player.getUniqueId())) return context.fail(KingdomsLang.COMMAND_PROMOTE_SELF);

        KingdomPlayer promoted = KingdomPlayer.getKingdomPlayer(target);
        // Membership is checked against the promoter's kingdom; the reused kick message reads
        // "kicked".
        if (!kingdomPlayer.getKingdom().isMember(promoted)) {
            context.var("kicked", target.getName());
            return context.fail(KingdomsLang.COMMAND_KICK_NOT_IN_KINGDOM);
        }
        // promote already told the sender why it failed, so no further message is sent.
        return promote(kingdomPlayer, promoted) ? CommandResult.SUCCESS : CommandResult.FAILED;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        if (!context.isAtArg(0) || context.getKingdom() == null) return context.emptyTab();
        return context.getKingdomPlayers(context.getKingdom(), 0);
    }
}

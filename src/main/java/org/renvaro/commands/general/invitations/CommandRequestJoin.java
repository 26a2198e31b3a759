/*
 * Records a join request from a player without a kingdom in the target kingdom's JoinRequests set.
 * It then tells the requester, and every online member holding INVITE, who can answer with
 * CommandJoinRequests. A second request to the same kingdom is refused while the first one is
 * still in the set.
 */
package org.renvaro.commands.general.invitations;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.inviterequests.JoinRequests;

/**
 * Asks a kingdom to let the sender join; its members who may invite are told and answer with
 * {@link CommandJoinRequests}.
 */
public class CommandRequestJoin extends KingdomsCommand {
    public CommandRequestJoin() {
        super("requestjoin", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertPlayer();
        context.requireArgs(1);

        Player player = context.senderAsPlayer();
        if (context.getKingdomPlayer().hasKingdom()) return context.fail(KingdomsLang.COMMAND_JOIN_ALREADY_IN_KINGDOM);

        Kingdom kingdom = context.getKingdom(0);
        // No message is sent from here when the kingdom lookup fails; the command only returns
        // FAILED.
        if (kingdom == null) return CommandResult.FAILED;
        context.var("kingdom", kingdom.getName()).var("name", player.getName());

        Set<UUID> requests = JoinRequests.getRequests(kingdom);
        // Requests are keyed by player UUID, so the same player cannot be queued twice for one
        // kingdom.
        if (requests.contains(player.getUniqueId())) return context.fail(KingdomsLang.COMMAND_REQUESTJOIN_ALREADY_REQUESTED);
        requests.add(player.getUniqueId());

        context.sendMessage(KingdomsLang.COMMAND_REQUESTJOIN_SENT);
        for (Player member : kingdom.getOnlineMembers()) {
            if (KingdomPlayer.getKingdomPlayer(member).hasPermission(StandardKingdomPermission.INVITE))
                context.sendMessage(member, KingdomsLang.COMMAND_REQUESTJOIN_NOTIFY);
        }
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        // Gives no suggestions once the sender is in a kingdom, matching the refusal in execute.
        if (!context.isPlayer() || !context.isAtArg(0) || context.getKingdomPlayer().hasKingdom()) return context.emptyTab();
        return context.getKingdoms(0);
    }
}

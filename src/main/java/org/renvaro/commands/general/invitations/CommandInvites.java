/*
 * Lists the sender's pending kingdom invites, showing the inviter and the time left. Before
 * listing, it removes from the player's own invite map every invite that can no longer be accepted
 * or whose kingdom is gone.
 */
package org.renvaro.commands.general.invitations;

import java.util.Map;
import java.util.UUID;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomInvite;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.time.TimeFormatter;

/**
 * Lists the sender's invites that can still be accepted; expired ones and those of kingdoms that no longer
 * exist are removed.
 */
public class CommandInvites extends KingdomsCommand {
    public CommandInvites() {
        super("invites", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertPlayer();
        Map<UUID, KingdomInvite> invites = context.getKingdomPlayer().getInvites();
        // Pruning first guarantees that the getKingdom call in the loop below is non-null for
        // every remaining entry.
        invites.entrySet().removeIf(entry -> !entry.getValue().canAccept() || Kingdom.getKingdom(entry.getKey()) == null);
        if (invites.isEmpty()) return context.fail(KingdomsLang.COMMAND_ACCEPT_NO_INVITES);

        context.sendMessage(KingdomsLang.COMMAND_INVITES_HEADER);
        for (Map.Entry<UUID, KingdomInvite> entry : invites.entrySet()) {
            KingdomInvite invite = entry.getValue();
            // A null inviter is shown with the NONE text.
            KingdomPlayer inviter = invite.getKingdomPlayer();
            // The time left is the timestamp plus the accept window minus now. For example, an
            // invite sent at 1000 with a 60000 ms window shows 30000 ms at time 31000.
            long left = invite.getTimestamp() + invite.getAcceptTime() - System.currentTimeMillis();
            context.sendMessage(KingdomsLang.COMMAND_INVITES_ENTRY,
                    "kingdom", Kingdom.getKingdom(entry.getKey()).getName(),
                    "inviter", inviter == null ? KingdomsLang.NONE : inviter.getName(),
                    "expires", TimeFormatter.ofRaw(left));
        }
        return CommandResult.SUCCESS;
    }
}

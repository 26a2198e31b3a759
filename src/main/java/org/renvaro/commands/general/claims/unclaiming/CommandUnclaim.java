/*
 * Unclaims land for the sender's kingdom after a STRUCTURES permission check. Without "all" it
 * takes the chunk under the player and checks ownership, then invasion, then the nexus, each with
 * its own message. With "all" it takes every kingdom land that is neither invaded nor the nexus
 * land, which only the king may do. The lands go to Kingdom.unclaim and, unless that is cancelled,
 * are recorded in ClaimHistory as unclaimed so /k undo can claim them back.
 */
package org.renvaro.commands.general.claims.unclaiming;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.general.claims.history.ClaimHistory;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.locale.KingdomsLang;

/**
 * Unclaims the land the sender stands in, or with {@code all} every land of the kingdom (the king only).
 * Lands being invaded and the nexus's land stay claimed.
 */
public class CommandUnclaim extends KingdomsCommand {
    public CommandUnclaim() {
        super("unclaim", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();
        // Unclaiming takes the same member permission as claiming: building on the kingdom's structures.
        if (!kp.hasPermission(StandardKingdomPermission.STRUCTURES)) {
            StandardKingdomPermission.STRUCTURES.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        Set<SimpleChunkLocation> lands;
        // Any other argument, or none, unclaims the chunk the player stands in.
        if (context.argEquals(0, "all")) {
            // The king is matched by the sender's UUID against the kingdom's king id.
            if (!player.getUniqueId().equals(kingdom.getKingId())) return context.fail(KingdomsLang.COMMAND_UNCLAIM_ALL_KING_ONLY);
            lands = new java.util.HashSet<>();
            for (Land land : kingdom.getLands()) {
                if (!land.isBeingInvaded() && !land.isNexusLand()) lands.add(land.getLocation());
            }
            // A kingdom whose lands are all invaded or the nexus land ends here, with nothing to
            // unclaim.
            if (lands.isEmpty()) return context.fail(KingdomsLang.COMMAND_UNCLAIM_NOTHING);
        } else {
            SimpleChunkLocation chunk = SimpleChunkLocation.of(player.getLocation());
            Land land = chunk.getLand();
            // A wilderness chunk and another kingdom's land both give the not-owned message.
            if (land == null || !kingdom.getId().equals(land.getKingdomId())) return context.fail(KingdomsLang.COMMAND_UNCLAIM_NOT_OWNED);
            if (land.isBeingInvaded()) return context.fail(KingdomsLang.COMMAND_UNCLAIM_BEING_INVADED);
            if (land.isNexusLand()) return context.fail(KingdomsLang.COMMAND_UNCLAIM_NEXUS);
            lands = Collections.singleton(chunk);
        }

        // A cancelled unclaim is not recorded, so the history only holds changes that were
        // applied.
        if (kingdom.unclaim(lands, kp, UnclaimLandEvent.Reason.UNCLAIMED, true).isCancelled()) return CommandResult.FAILED;
        ClaimHistory.record(kp.getId(), lands, false);
        context.var("lands", lands.size()).sendMessage(player, KingdomsLang.COMMAND_UNCLAIM_SUCCESS);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        // Only "all" is suggested for the first argument.
        return context.isAtArg(0) ? context.suggest(0, Collections.singletonList("all")) : context.emptyTab();
    }
}

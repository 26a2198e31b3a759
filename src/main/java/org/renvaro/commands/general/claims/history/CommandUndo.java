package org.renvaro.commands.general.claims.history;

import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.locale.KingdomsLang;

/**
 * Reverses the sender's last claim or unclaim: claimed lands that the kingdom still owns are
 * unclaimed (not its nexus land or lands being invaded), unclaimed lands that nobody took since
 * are claimed again.
 */
public class CommandUndo extends KingdomsCommand {
    public CommandUndo() {
        super("undo", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        return step(context, true);
    }

    /**
     * Reverses (undo) or applies again (redo) the newest entry of one stack and moves it to the other.
     */
    static CommandResult step(CommandContext context, boolean undo) {
        context.assertHasKingdom();
        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();
        // The same member permission as the claim and unclaim commands.
        if (!kp.hasPermission(StandardKingdomPermission.STRUCTURES)) {
            StandardKingdomPermission.STRUCTURES.sendDeniedMessage(context.senderAsPlayer());
            return CommandResult.FAILED;
        }
        ClaimHistory history = ClaimHistory.of(kp.getId());
        synchronized (history) {
            Deque<ClaimHistory.Entry> from = undo ? history.undo : history.redo, to = undo ? history.redo : history.undo;
            ClaimHistory.Entry entry = from.peekLast();
            if (entry == null) return context.fail(undo ? KingdomsLang.COMMAND_UNDO_NOTHING : KingdomsLang.COMMAND_REDO_NOTHING);

            boolean claim = undo != entry.claimed;
            Set<SimpleChunkLocation> lands = new HashSet<>();
            for (SimpleChunkLocation chunk : entry.lands) {
                Land land = chunk.getLand();
                // As with the unclaim command, lands being invaded and the nexus's land stay claimed.
                boolean ours = land != null && land.isClaimed() && kingdom.getId().equals(land.getKingdomId())
                        && !land.isBeingInvaded() && !land.isNexusLand();
                if (claim ? land == null || !land.isClaimed() : ours) lands.add(chunk);
            }
            if (lands.isEmpty()) {
                // Every land changed hands since, or holds the nexus or an invasion: the entry can't be
                // used any more.
                from.removeLast();
                return context.fail(KingdomsLang.COMMAND_UNDO_CHANGED);
            }

            boolean cancelled = claim
                    ? kingdom.claim(lands, kp, ClaimLandEvent.Reason.CLAIMED, true).isCancelled()
                    : kingdom.unclaim(lands, kp, UnclaimLandEvent.Reason.UNCLAIMED, true).isCancelled();
            if (cancelled) return CommandResult.FAILED;
            from.removeLast();
            to.addLast(entry);
            context.sendMessage(undo ? KingdomsLang.COMMAND_UNDO_DONE : KingdomsLang.COMMAND_REDO_DONE, "lands", lands.size());
            return CommandResult.SUCCESS;
        }
    }
}

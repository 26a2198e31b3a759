/*
 * Claims the chunk under the sender, or passes any argument on to the registered subcommands.
 * execute runs a ClaimProcessor's checks and reports the first issue. claim commits the lands
 * through Kingdom.claim and finalizes each processor only when the claim event wasn't cancelled.
 * It then records the lands in ClaimHistory for undo and reports how many were claimed. The square
 * subcommand goes through the same claim method.
 */
package org.renvaro.commands.general.claims.claiming;

import java.util.Collections;
import java.util.Set;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.claims.history.ClaimHistory;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.land.claiming.AbstractClaimProcessor;
import org.renvaro.managers.land.claiming.ClaimProcessor;

/**
 * Claims the land the sender stands in for their kingdom; {@code /k claim square <size>} claims a square
 * of lands around it.
 */
public class CommandClaim extends KingdomsParentCommand {
    public CommandClaim() {
        super("claim", true);
        // When isDisabled() is true the square subcommand is never created.
        if (isDisabled()) return;
        new CommandClaimSquare(this);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Any argument goes to the parent command's subcommand handling; only a bare /k claim is
        // handled here.
        if (context.args.length != 0) return super.execute(context);
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();
        SimpleChunkLocation chunk = SimpleChunkLocation.of(player.getLocation());

        // The processor checks the world, permission, ownership, connection, limit and costs.
        AbstractClaimProcessor processor = ClaimProcessor.build(chunk, kp, kingdom).process();
        if (!processor.isSuccessful()) {
            processor.getIssue().sendError(player, processor.getMessageContext());
            return CommandResult.FAILED;
        }
        return claim(context, kingdom, kp, Collections.singleton(chunk), processor);
    }

    /**
     * Charges the processors and claims the lands, remembering them for {@code /k undo}.
     */
    static CommandResult claim(CommandContext context, Kingdom kingdom, KingdomPlayer kp, Set<SimpleChunkLocation> lands,
                               AbstractClaimProcessor... processors) {
        if (kingdom.claim(lands, kp, ClaimLandEvent.Reason.CLAIMED, true).isCancelled()) return CommandResult.FAILED;
        // Finalizing after the claim succeeds means a cancelled claim leaves every processor
        // unfinalized.
        for (AbstractClaimProcessor processor : processors) processor.finalizeProcess();
        // The exact set passed in is recorded, so undo later acts on these same lands.
        ClaimHistory.record(kp.getId(), lands, true);
        context.var("lands", lands.size()).sendMessage(context.getMessageReceiver(), KingdomsLang.COMMAND_CLAIM_SUCCESS);
        return CommandResult.SUCCESS;
    }
}

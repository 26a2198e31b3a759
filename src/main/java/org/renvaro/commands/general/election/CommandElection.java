/*
 * Registers the election parent command and its vote, register and statement subcommands, unless
 * the command is disabled. checkOngoingElection is the guard those subcommands share.
 */
package org.renvaro.commands.general.election;

import java.time.temporal.ChronoUnit;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.daily.elections.ElectionsManager;
import org.renvaro.utils.time.TimeFormatter;

public class CommandElection extends KingdomsParentCommand {
    public CommandElection() {
        super("election", true);
        if (isDisabled()) return;

        new CommandElectionVote(this);
        new CommandElectionRegister(this);
        new CommandElectionStatement(this);
    }

    /**
     * Returns true after sending an error when no election is taking votes or elections are
     * disabled for the sender's kingdom; otherwise it returns false. A sender without a kingdom
     * only faces the voting-window check.
     */
    public static boolean checkOngoingElection(CommandContext ctx, ElectionsManager manager) {
        if (!manager.isAcceptingVotes()) {
            ctx.sendError(KingdomsLang.COMMAND_ELECTION_NO_ONGOING_ELECTION,
                    "next-election", TimeFormatter.of(manager.untilNextRun(ChronoUnit.MILLIS)));
            return true;
        }

        Kingdom kingdom = ctx.getKingdom();
        if (kingdom != null) {
            if (!ElectionsManager.isEnabledFor(kingdom)) {
                ctx.sendError(KingdomsLang.COMMAND_ELECTION_DISABLED_FOR_KINGDOM);
                return true;
            }
        }

        return false;
    }
}

/*
 * Reports to an operator the state of the election that the given manager runs: one status message
 * with whether votes are accepted and the time until the next run, then one entry per candidate.
 * Everything is read from the manager when the command runs; the command keeps no state of its
 * own.
 */
package org.renvaro.commands.admin.elections;

import java.time.temporal.ChronoUnit;

import org.bukkit.Bukkit;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.daily.elections.ElectionCandidate;
import org.renvaro.managers.daily.elections.ElectionsManager;
import org.renvaro.utils.time.TimeFormatter;

/**
 * {@code elections}: for operators, the state of one election (kingdoms' or nations'): whether it accepts votes,
 * when the next one starts, and its candidates with their votes.
 */
public class CommandAdminElections extends KingdomsCommand {
    /**
     * Supplied by whoever creates the command; it decides which election this command reports on.
     */
    private final ElectionsManager electionsManager;

    public CommandAdminElections(KingdomsParentCommand parent, ElectionsManager electionsManager) {
        super("elections", parent);
        this.electionsManager = electionsManager;
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // The wait until the next run is asked for in milliseconds and handed raw to TimeFormatter
        // for the message.
        context.sendMessage(KingdomsLang.COMMAND_ADMIN_ELECTIONS_STATUS,
                "accepting", electionsManager.isAcceptingVotes() ? KingdomsLang.ENABLED : KingdomsLang.DISABLED,
                "next-election", TimeFormatter.ofRaw(electionsManager.untilNextRun(ChronoUnit.MILLIS)));
        // One message per candidate, in the order the candidates map yields its values; with no
        // candidates only the status is sent. The name comes from the offline player record of the
        // candidate's id, and the vote count is the size of its voter collection.
        for (ElectionCandidate candidate : electionsManager.getCandidates().values()) {
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_ELECTIONS_ENTRY,
                    "candidate", Bukkit.getOfflinePlayer(candidate.getId()).getName(),
                    "votes", candidate.getVoters().size(),
                    "statement", candidate.getStatement());
        }
        return CommandResult.SUCCESS;
    }
}

/*
 * Shows the running kingdom election's candidates in a paged GUI and turns a click into a vote.
 * commonChecks lets the command through only while CommandElection reports an ongoing election.
 * addCandidates fills the reused option once per candidate with their name, statement, vote count
 * and whether the viewer voted for them, then attaches a click handler. That handler checks again
 * that votes are still accepted and that the manager allows the vote, and reopens the GUI after a
 * vote so the shown counts refresh.
 */
package org.renvaro.commands.general.election;

import java.time.temporal.ChronoUnit;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.gui.pagination.GUIPagination;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.daily.elections.ElectionCandidate;
import org.renvaro.managers.daily.elections.Elections;
import org.renvaro.utils.time.TimeFormatter;

/**
 * {@code /k election vote}: the kingdom election's candidates in a GUI, where a click gives the candidate the
 * sender's vote (taken back from any other candidate).
 */
public class CommandElectionVote extends AbstractCommandElectionVote {
    public CommandElectionVote(KingdomsParentCommand parent) {
        // Elections.KINGDOMS selects the manager that electionsManager refers to in this class.
        super(parent, Elections.KINGDOMS);
    }

    @Override
    protected boolean commonChecks(CommandContext ctx) {
        return CommandElection.checkOngoingElection(ctx, electionsManager);
    }

    @Override
    protected void addCandidates(Player player, Runnable reopen, GUIPagination<ElectionCandidate> pagination) {
        UUID voter = player.getUniqueId();
        ReusableOptionHandler option = pagination.getOption();
        for (ElectionCandidate candidate : pagination.getItems()) {
            // Bukkit returns an OfflinePlayer for any UUID; its name can be null for a player the
            // server has never seen.
            OfflinePlayer candidatePlayer = Bukkit.getOfflinePlayer(candidate.getId());
            // One option object is reused: the edits and the click handler for this candidate must
            // be set before done() below.
            option.setEdits(
                    "candidate", candidatePlayer.getName(),
                    "statement", candidate.getStatement(),
                    "votes", candidate.getVoters().size(),
                    "voted", candidate.getVoters().contains(voter));
            // The handler captures this candidate and its player, so each slot votes for its own
            // candidate.
            option.onNormalClicks(() -> {
                // The election may have closed while the GUI was open.
                if (!electionsManager.isAcceptingVotes()) {
                    player.closeInventory();
                    KingdomsLang.COMMAND_ELECTION_NO_ONGOING_ELECTION.sendError(player,
                            "next-election", TimeFormatter.of(electionsManager.untilNextRun(ChronoUnit.MILLIS)));
                    return;
                }
                // One vote a voter, for a candidate of their own kingdom.
                if (!electionsManager.vote(voter, candidate)) {
                    player.closeInventory();
                    KingdomsLang.COMMAND_ELECTION_VOTE_OTHER_KINGDOM.sendError(player);
                    return;
                }
                KingdomsLang.COMMAND_ELECTION_VOTE_VOTED.sendMessage(player, "candidate", candidatePlayer.getName());
                // Reopening rebuilds the options, so vote counts and the voted flag show the new
                // vote.
                reopen.run();
            });
            option.done();
        }
    }
}

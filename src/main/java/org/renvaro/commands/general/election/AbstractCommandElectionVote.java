/*
 * Opens a paged candidate list for a player who wants to vote. execute runs the subclass checks,
 * then the kingdom check, then the voting-age check, and passes openCandidates to an async task.
 * openCandidates builds the GUI, sorts the manager's candidates and hands a pagination to the
 * subclass's addCandidates. Both the reopen callback and the page-change callback lead back into
 * openCandidates. getElectionsManager returns the manager passed to the constructor.
 */
package org.renvaro.commands.general.election;

import java.time.Duration;
import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.pagination.GUIPagination;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.daily.elections.ElectionCandidate;
import org.renvaro.managers.daily.elections.ElectionsManager;
import org.renvaro.utils.internal.sorting.SortingProcessor;

public abstract class AbstractCommandElectionVote extends KingdomsCommand implements ElectionsCommand {

    protected final ElectionsManager electionsManager;

    public AbstractCommandElectionVote(KingdomsParentCommand parent, ElectionsManager electionsManager) {
        super("vote", parent);
        this.electionsManager = electionsManager;
    }

    @Override
    public @NotNull ElectionsManager getElectionsManager() {
        return electionsManager;
    }

    /**
     * Implementations fill the candidate slots. Calling reopen rebuilds the whole GUI at the
     * current page, so it can be used to refresh the view after an action.
     */
    protected abstract void addCandidates(Player player, Runnable reopen, GUIPagination<ElectionCandidate> pagination);

    /**
     * Returns true when the command must stop, because execute treats true as failure; a player
     * who passes every check gets false.
     */
    protected abstract boolean commonChecks(CommandContext ctx);

    @Override
    public CommandResult execute(CommandContext ctx) {
        ctx.assertPlayer();

        if (commonChecks(ctx)) return CommandResult.FAILED;

        final Player player = ctx.senderAsPlayer();

        final KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        final Kingdom kingdom = kp.getKingdom();
        if (kingdom == null) {
            ctx.sendMessage(KingdomsLang.NO_KINGDOM_DEFAULT);
            return CommandResult.FAILED;
        }

        // A null or zero voting age turns this check off. Otherwise the player is refused while
        // the time since getJoinedAt is shorter than the age, and the required age goes into the
        // message as voting_age. For example, with a 3-day age and a player who joined 2 days ago,
        // 2 days is less than 3, so the vote is refused.
        Duration votingAge = electionsManager.getVotingAge();
        if (votingAge != null && !votingAge.isZero()) {
            long playerJoinedAge = System.currentTimeMillis() - kp.getJoinedAt();
            if (playerJoinedAge < votingAge.toMillis()) {
                ctx.var("voting_age", votingAge);
                return ctx.fail(KingdomsLang.COMMAND_ELECTION_VOTE_VOTING_AGE);
            }
        }

        // The GUI is built off the main thread, and the command reports SUCCESS before the GUI
        // opens.
        Kingdoms.taskScheduler().async().execute(() -> openCandidates(player, 0));
        return CommandResult.SUCCESS;
    }

    public void openCandidates(Player p, int page) {
        // The GUI's page placeholder counts from one while page counts from zero, so page 0 is
        // shown as 1.
        InteractiveGUI gui = GUIAccessor.prepare(p, p, "election-candidates", "page", page + 1);
        // Candidates are fetched and sorted again on every open, so each page change or reopen
        // shows the current candidates.
        List<ElectionCandidate> candidatesList = SortingProcessor.copy(electionsManager.getCandidates().values())
                .process(electionsManager.getCandidateSorter())
                .getProcessed();

        // A page change calls openCandidates with the new page index, which rebuilds the GUI
        // instead of editing it.
        addCandidates(p, () -> openCandidates(p, page),
                GUIPagination.paginate(gui, candidatesList, "candidates", page, next -> openCandidates(p, next)));

        gui.open();
    }
}

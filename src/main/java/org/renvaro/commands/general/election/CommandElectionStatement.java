/*
 * Lets a player who is already a candidate replace their statement in the kingdoms election. It
 * runs the shared ongoing-election guard, requires a player sender who holds a candidacy, then
 * stores the new statement and echoes back the stored value.
 */
package org.renvaro.commands.general.election;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.daily.elections.ElectionCandidate;
import org.renvaro.managers.daily.elections.Elections;
import org.renvaro.managers.daily.elections.ElectionsManager;

public class CommandElectionStatement extends KingdomsCommand implements ElectionsCommand {
    public CommandElectionStatement(KingdomsParentCommand parent) {
        super("statement", parent);
    }

    @Override
    public CommandResult execute(CommandContext ctx) {
        ctx.requireArgs(1);

        if (CommandElection.checkOngoingElection(ctx, getElectionsManager())) return CommandResult.FAILED;

        ctx.assertPlayer();

        Player player = ctx.senderAsPlayer();
        ElectionCandidate candidate = getElectionsManager().getCandidate(player.getUniqueId());
        if (candidate == null) {
            return ctx.fail(KingdomsLang.COMMAND_ELECTION_STATEMENT_NOT_REGISTERED);
        }

        // The whole argument list, joined, becomes the statement, unlike register, which takes
        // only the first argument.
        candidate.setStatement(ctx.joinArgs());
        ctx.sendMessage(KingdomsLang.COMMAND_ELECTION_STATEMENT_SET, "statement", candidate.getStatement());
        return CommandResult.SUCCESS;
    }

    @Override
    public @NotNull ElectionsManager getElectionsManager() {
        return Elections.KINGDOMS;
    }
}

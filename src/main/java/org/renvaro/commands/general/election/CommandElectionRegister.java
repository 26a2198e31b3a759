/*
 * Registers the sending player as a candidate in the kingdoms election, using a statement from the
 * first argument. It runs the ongoing-election guard, checks for an existing candidacy and
 * evaluates the configured fee and member-for time from the candidate-requirements section. It
 * then asks for a yes/no confirmation, and only after that charges the fee and registers the
 * player. The fee charge is held in a Runnable, so a later failing check returns before any money
 * moves.
 */
package org.renvaro.commands.general.election;

import java.time.Duration;
import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.accessor.ConfigAccessor;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.daily.elections.Elections;
import org.renvaro.managers.daily.elections.ElectionsManager;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.VaultBalance;
import org.renvaro.services.managers.SoftService;
import org.renvaro.utils.MathUtils;

public class CommandElectionRegister extends KingdomsCommand implements ElectionsCommand {
    public CommandElectionRegister(KingdomsParentCommand parent) {
        super("register", parent);
    }

    @Override
    public CommandResult execute(CommandContext ctx) {
        ctx.requireArgs(1);

        if (CommandElection.checkOngoingElection(ctx, getElectionsManager())) return CommandResult.FAILED;

        ctx.assertPlayer();

        // Only the first argument becomes the statement, whereas the statement subcommand joins
        // all arguments.
        String statement = ctx.arg(0);
        ctx.var("candidacy_statement", statement);
        Player player = ctx.senderAsPlayer();
        // A player can hold one candidacy. A second registration is refused before the fee is
        // evaluated.
        if (getElectionsManager().getCandidate(player.getUniqueId()) != null)
            return ctx.fail(KingdomsLang.COMMAND_ELECTION_REGISTER_ALREADY_REGISTERED);

        ConfigAccessor config = getElectionsManager().getOption("candidate-requirements").getSection();
        Runnable requirementsFinalization = null;

        // Fee for becoming a candidate
        double fee = MathUtils.eval(config.get("fee").getMathExpression(), ctx.getMessageContext());
        // The fee is charged only when it is above zero and a Vault economy is available; in every
        // other case registration costs nothing.
        ctx.var("candidacy_fee", fee);
        if (fee > 0 && SoftService.VAULT.isAvailable() && ServiceVault.isAvailable(ServiceVault.Component.ECO)) {
            VaultBalance balance = ServiceVault.getBalance(player);
            if (!balance.has(fee)) {
                return ctx.fail(KingdomsLang.COMMAND_ELECTION_REGISTER_REQUIREMENTS_FEE);
            }

            // The charge is deferred so that a failing member-for check returns before the balance
            // is touched.
            requirementsFinalization = () -> {
                balance.subtract(fee);
                // The fee goes to the sender's kingdom bank when the sender has a kingdom.
                if (ctx.getKingdom() != null) ctx.getKingdom().getBank().add(fee);
            };
        }

        // member-for requirements
        {
            KingdomPlayer kp = ctx.getKingdomPlayer();
            Duration kickRejoinLockout = config.get("member-for").getTime(ctx.getMessageContext());
            Duration memberFor = Duration.ofMillis(System.currentTimeMillis() - kp.getJoinedAt());
            // When no member-for time is configured, the placeholder falls back to 0.
            ctx.var("candidacy_member_for", kickRejoinLockout == null ? 0 : kickRejoinLockout);
            // Registration fails while the required time minus the time since joining is still
            // positive. For example, with 7 days required and 5 days since joining, 2 days remain,
            // so registration is refused; equal durations pass.
            if (kickRejoinLockout != null && kickRejoinLockout.minus(memberFor).compareTo(Duration.ZERO) > 0) {
                return ctx.fail(KingdomsLang.COMMAND_ELECTION_REGISTER_REQUIREMENTS_MEMBER_FOR);
            }
        }

        // Confirmation comes after every requirement check, so the player is only asked once the
        // requirements are met.
        ctx.requireYesNo(KingdomsLang.COMMAND_ELECTION_REGISTER_REQUIREMENTS_CONFIRM);

        // The fee is taken before registerCandidate runs.
        if (requirementsFinalization != null) requirementsFinalization.run();
        getElectionsManager().registerCandidate(player.getUniqueId(), statement);
        ctx.sendMessage(KingdomsLang.COMMAND_ELECTION_REGISTER_REGISTERED);
        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext ctx) {
        if (ctx.isAtArg(0)) return ctx.tabComplete("<statement>");
        return ctx.emptyTab();
    }

    @Override
    public @NotNull ElectionsManager getElectionsManager() {
        // Register always works on the kingdoms election, whichever parent it is attached to.
        return Elections.KINGDOMS;
    }
}

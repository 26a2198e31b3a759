/*
 * Handles the deposit subcommand: after the bank service check, the kingdom check and argument
 * parsing, handleDeposit charges the player and credits the kingdom. It is public and static, so
 * it can be called with any player and kingdom. The amount is parsed by the withdraw command's
 * getPoints.
 */
package org.renvaro.commands.general.resourcepoints;

import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;

/**
 * Buys resource points for the kingdom with the sender's money, at {@code resource-points.worth} each.
 */
public class CommandResourcePointsDeposit extends KingdomsCommand {
    public CommandResourcePointsDeposit(KingdomsParentCommand parent) {
        super("deposit", parent);
    }

    /**
     * Takes the price of the points from the player's balance and adds the points to the kingdom.
     *
     * @return whether the points were bought; the player was told why when not.
     */
    public static boolean handleDeposit(KingdomPlayer kp, Player player, Kingdom kingdom, long points) {
        // The price is points times the configured worth; 5 points at a worth of 2.5 cost 12.5.
        double cost = points * KingdomsConfig.ResourcePoints.MONEY_WORTH.getManager().getDouble();
        // The balance is checked before anything changes, so a refusal leaves both the money and
        // the points as they were.
        if (!ServiceVault.hasMoney(player, cost)) {
            KingdomsLang.COMMAND_RESOURCEPOINTS_DEPOSIT_NOT_ENOUGH_MONEY.sendError(player, "amount", points, "cost", cost);
            return false;
        }
        // Money is taken before the points are added; the points are credited even if the
        // withdrawal itself fails, because its result is not checked.
        ServiceVault.withdraw(player, cost);
        kingdom.getResourcePoints().add(points);
        KingdomsLang.COMMAND_RESOURCEPOINTS_DEPOSIT_DONE.sendMessage(player, "amount", points, "cost", cost, "player", kp.getName());
        return true;
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // The bank service is checked before the kingdom and arguments, so its message comes
        // first.
        if (ServiceHandler.bankServiceNotAvailable(context.getMessageReceiver())) return CommandResult.FAILED;
        context.assertHasKingdom();
        context.requireArgs(1);
        // getPoints rejects text that is not a number, zero and negative amounts, and tells the
        // sender which one applied.
        Long points = CommandResourcePointsWithdraw.getPoints(context);
        if (points == null) return CommandResult.FAILED;
        KingdomPlayer kp = context.getKingdomPlayer();
        // The kingdom charged for is the one the sender's kingdom player belongs to.
        return handleDeposit(kp, context.senderAsPlayer(), kp.getKingdom(), points) ? CommandResult.SUCCESS : CommandResult.FAILED;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        // Only the first argument gets a hint, the amount placeholder.
        return context.isAtArg(0) ? context.tabComplete("<amount>") : context.emptyTab();
    }
}

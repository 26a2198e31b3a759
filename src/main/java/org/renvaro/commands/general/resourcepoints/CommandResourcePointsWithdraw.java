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
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;

/**
 * Sells the kingdom's resource points for money paid to the sender, at {@code resource-points.worth} each.
 */
public class CommandResourcePointsWithdraw extends KingdomsCommand {
    public CommandResourcePointsWithdraw(KingdomsParentCommand parent) {
        super("withdraw", parent);
    }

    /**
     * Takes the points from the kingdom and pays their worth to the player, who needs the withdraw permission.
     *
     * @return whether the points were sold; the player was told why when not.
     */
    public static boolean handleWithdraw(KingdomPlayer kp, Player player, Kingdom kingdom, long points) {
        // Admins skip the permission; anyone else needs WITHDRAW to sell kingdom points.
        if (!kp.isAdmin() && !kp.hasPermission(StandardKingdomPermission.WITHDRAW)) {
            StandardKingdomPermission.WITHDRAW.sendDeniedMessage(player);
            return false;
        }
        // Checked before subtracting, so a withdraw never takes more points than the kingdom has.
        if (!kingdom.getResourcePoints().has(points)) {
            KingdomsLang.COMMAND_RESOURCEPOINTS_WITHDRAW_NOT_ENOUGH.sendError(player, "amount", points);
            return false;
        }
        // Paid at the same rate deposit charges, so 50 points at 2.5 pay 125.
        double worth = points * KingdomsConfig.ResourcePoints.MONEY_WORTH.getManager().getDouble();
        // Points are taken from the kingdom before the money is paid out.
        kingdom.getResourcePoints().subtract(points);
        ServiceVault.deposit(player, worth);
        KingdomsLang.COMMAND_RESOURCEPOINTS_WITHDRAW_DONE.sendMessage(player, "amount", points, "cost", worth, "player", kp.getName());
        return true;
    }

    /**
     * The first argument as a positive whole number of points, or null after telling the sender why not.
     */
    static Long getPoints(CommandContext context) {
        long points;
        try {
            // Decimals such as "1.5" and values past the long range fail to parse and get the
            // invalid-number message.
            points = Long.parseLong(context.arg(0));
        } catch (NumberFormatException ex) {
            context.sendError(KingdomsLang.INVALID_NUMBER, "arg", context.arg(0));
            return null;
        }
        // Zero and negatives are refused separately, each with its own message.
        if (points == 0) {
            context.sendError(KingdomsLang.COMMAND_RESOURCEPOINTS_ZERO);
            return null;
        }
        if (points < 0) {
            context.sendError(KingdomsLang.COMMAND_RESOURCEPOINTS_NEGATIVE);
            return null;
        }
        return points;
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // The bank service is checked first, before kingdom membership or the argument.
        if (ServiceHandler.bankServiceNotAvailable(context.getMessageReceiver())) return CommandResult.FAILED;
        context.assertHasKingdom();
        context.requireArgs(1);
        Long points = getPoints(context);
        if (points == null) return CommandResult.FAILED;
        KingdomPlayer kp = context.getKingdomPlayer();
        return handleWithdraw(kp, context.senderAsPlayer(), kp.getKingdom(), points) ? CommandResult.SUCCESS : CommandResult.FAILED;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return context.isAtArg(0) ? context.tabComplete("<amount>") : context.emptyTab();
    }
}

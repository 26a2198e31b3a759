/*
 * Moves money between the sender and the kingdom bank in either direction. It checks the bank
 * service and kingdom membership, parses and validates the amount once, then branches on the first
 * argument. Withdrawing needs the withdraw permission, the feature enabled, the configured minimum
 * and enough kingdom money. Depositing needs the feature enabled, the minimum, enough player money
 * and room under the kingdom limit. Each branch does every check before moving any money, so a
 * failed check leaves both balances untouched.
 */
package org.renvaro.commands.general.bank;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;

/**
 * Moves money between the sender and the kingdom bank: {@code /k bank <deposit|withdraw> <amount>}.
 */
public class CommandBank extends KingdomsCommand {
    public CommandBank() {
        super("bank", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // The helper is given the receiver; when it reports no bank service the command returns
        // FAILED without sending a message of its own.
        if (ServiceHandler.bankServiceNotAvailable(context.getMessageReceiver())) return CommandResult.FAILED;
        context.assertHasKingdom();
        context.requireArgs(2);

        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();

        // A null result means the second argument could not be read as a number; the command then
        // fails without its own message.
        Double amount = context.getDouble(1);
        if (amount == null) return CommandResult.FAILED;
        // Zero and negative amounts are refused separately, each with its own message.
        if (amount == 0) return context.fail(KingdomsLang.COMMAND_NATION_BANK_ZERO);
        if (amount < 0) return context.fail(KingdomsLang.COMMAND_NATION_BANK_NEGATIVE);
        // Set before branching so every message that follows can show the amount.
        context.var("amount", amount);

        if (context.argEquals(0, "withdraw")) {
            if (!kp.hasPermission(StandardKingdomPermission.WITHDRAW)) {
                StandardKingdomPermission.WITHDRAW.sendDeniedMessage(player);
                return CommandResult.FAILED;
            }
            if (!KingdomsConfig.ECONOMY_BANK_WITHDRAW_ENABLED.getBoolean()) return context.fail(KingdomsLang.COMMAND_BANK_WITHDRAW_DISABLED);
            double min = KingdomsConfig.ECONOMY_BANK_WITHDRAW_MIN.getDouble();
            // The minimum is inclusive: with a minimum of 10, 10 passes and 9.99 fails.
            if (amount < min) return context.var("min", min).fail(KingdomsLang.COMMAND_BANK_WITHDRAW_MIN);
            if (!kingdom.getBank().has(amount)) return context.fail(KingdomsLang.COMMAND_BANK_NOT_ENOUGH_KINGDOM_MONEY);

            // The kingdom is debited before the player is paid; the success message shows the
            // player's new balance.
            kingdom.getBank().subtract(amount);
            ServiceVault.deposit(player, amount);
            context.sendMessage(KingdomsLang.COMMAND_BANK_WITHDRAW_SUCCESS, "balance", ServiceVault.getMoney(player));
        } else if (context.argEquals(0, "deposit")) {
            if (!KingdomsConfig.ECONOMY_BANK_DEPOSIT_ENABLED.getBoolean()) return context.fail(KingdomsLang.COMMAND_BANK_DEPOSIT_DISABLED);
            double min = KingdomsConfig.ECONOMY_BANK_DEPOSIT_MIN.getDouble();
            if (amount < min) return context.var("min", min).fail(KingdomsLang.COMMAND_BANK_DEPOSIT_MIN);
            if (!ServiceVault.hasMoney(player, amount)) return context.fail(KingdomsLang.COMMAND_NATION_BANK_NOT_ENOUGH_MONEY);
            // Landing exactly on the limit is allowed.
            double limit = KingdomsConfig.ECONOMY_BANK_LIMIT_KINGDOMS.getDouble();
            // For example, with 900 in the bank and a limit of 1000, depositing 100 passes and
            // 100.01 fails.
            if (kingdom.getBank().get() + amount > limit) return context.var("limit", limit).fail(KingdomsLang.COMMAND_BANK_DEPOSIT_LIMIT);

            // Player money is taken before the bank is credited, the mirror of the withdraw order.
            ServiceVault.withdraw(player, amount);
            kingdom.getBank().add(amount);
            context.sendMessage(KingdomsLang.COMMAND_BANK_DEPOSIT_SUCCESS, "balance", ServiceVault.getMoney(player));
        } else {
            // Any first argument other than withdraw or deposit ends here, and the message names
            // what was typed.
            return context.var("transaction", context.arg(0)).fail(KingdomsLang.COMMAND_NATION_BANK_UNKNOWN_TRANSACTION);
        }
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        if (context.isAtArg(0)) return context.suggest(0, Arrays.asList("deposit", "withdraw"));
        // The second argument only gets an <amount> hint, not concrete values.
        if (context.isAtArg(1)) return context.tabComplete("<amount>");
        return Collections.emptyList();
    }
}

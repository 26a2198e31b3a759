/*
 * Moves money between a player's economy account and their nation's bank, in the form
 * "deposit|withdraw <amount>". The shared checks come first, in a fixed order: bank service
 * available, sender is a player, two arguments, kingdom, nation, amount parsed, then amount
 * non-zero and positive. Each branch then checks in turn its enable flag (withdraw checks its
 * permission before that), the configured minimum and available funds, and deposits also check the
 * nation bank cap. In both branches the nation bank is changed before the player's account, and
 * the success message shows the player's balance after both changes.
 */
package org.renvaro.commands.nation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;

public class CommandNationBank extends KingdomsCommand {

    public CommandNationBank(KingdomsParentCommand parent) {
        super("bank", parent);
    }

    @Override
    public CommandResult execute(CommandContext cmd) {
        // This runs before the player check, so a console sender still gets the bank-unavailable
        // message.
        if (ServiceHandler.bankServiceNotAvailable(cmd.getMessageReceiver())) return CommandResult.FAILED;
        cmd.assertPlayer();
        cmd.requireArgs(2);

        Player player = cmd.senderAsPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);

        if (!kp.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendMessage(player);
            return CommandResult.FAILED;
        }
        Kingdom kingdom = kp.getKingdom();
        Group nation = kingdom.getNation();
        if (nation == null) {
            KingdomsLang.NO_NATION.sendMessage(player);
            return CommandResult.FAILED;
        }

        // A null amount ends the command here without any message of its own.
        Double amount = cmd.getDouble(1);
        if (amount == null) return CommandResult.FAILED;

        // Zero and negative amounts get separate errors, so past this point the amount is strictly
        // positive.
        if (amount == 0) {
            KingdomsLang.COMMAND_NATION_BANK_ZERO.sendError(player);
            return CommandResult.FAILED;
        }
        if (amount < 0) {
            KingdomsLang.COMMAND_NATION_BANK_NEGATIVE.sendError(player);
            return CommandResult.FAILED;
        }

        // Lowercased with a fixed locale, so the unknown-transaction message repeats the name in
        // lowercase. The comparisons below ignore case anyway.
        String transaction = cmd.arg(0).toLowerCase(Locale.ENGLISH);

        // WITHDRAW
        if (transaction.equalsIgnoreCase("withdraw")) {
            // Only withdrawals need the nation WITHDRAW permission, and deposits skip any
            // permission check.
            if (!kp.hasNationPermission(StandardKingdomPermission.WITHDRAW)) {
                StandardKingdomPermission.WITHDRAW.sendDeniedMessage(player);
                return CommandResult.FAILED;
            }
            if (!KingdomsConfig.ECONOMY_BANK_WITHDRAW_ENABLED.getBoolean()) {
                KingdomsLang.COMMAND_NATION_BANK_WITHDRAW_DISABLED.sendError(player);
                return CommandResult.FAILED;
            }

            // With a minimum of 100, a withdrawal of 50 is rejected and the message shows the
            // minimum.
            double min = KingdomsConfig.ECONOMY_BANK_WITHDRAW_MIN.getDouble();
            if (amount < min) {
                KingdomsLang.COMMAND_BANK_WITHDRAW_MIN.sendError(player, "min", min);
                return CommandResult.FAILED;
            }
            if (!nation.getBank().has(amount)) {
                KingdomsLang.COMMAND_NATION_BANK_NOT_ENOUGH_NATION_MONEY.sendMessage(player, "amount", amount);
                return CommandResult.FAILED;
            }

            // The nation bank is debited first and the player is credited after it, with both
            // using the same amount.
            nation.getBank().subtract(amount);
            ServiceVault.deposit(player, amount);
            KingdomsLang.COMMAND_NATION_BANK_WITHDRAW_SUCCESS.sendMessage(player, "amount", amount, "translated", amount, "balance", ServiceVault.getMoney(player));
        }

        // DEPOSIT
        else if (transaction.equalsIgnoreCase("deposit")) {
            if (!KingdomsConfig.ECONOMY_BANK_DEPOSIT_ENABLED.getBoolean()) {
                KingdomsLang.COMMAND_NATION_BANK_DEPOSIT_DISABLED.sendMessage(player);
                return CommandResult.FAILED;
            }
            double min = KingdomsConfig.ECONOMY_BANK_DEPOSIT_MIN.getDouble();
            if (amount < min) {
                KingdomsLang.COMMAND_BANK_DEPOSIT_MIN.sendError(player, "min", min);
                return CommandResult.FAILED;
            }
            if (!ServiceVault.hasMoney(player, amount)) {
                KingdomsLang.COMMAND_NATION_BANK_NOT_ENOUGH_MONEY.sendMessage(player, "amount", amount);
                return CommandResult.FAILED;
            }
            // The cap is checked against the bank total after the deposit with a strict
            // greater-than. With 900 in the bank and a limit of 1000, a deposit of 150 (giving
            // 1050) is refused, while 100 (giving exactly 1000) passes.
            double limit = KingdomsConfig.ECONOMY_BANK_LIMIT_NATIONS.getDouble();
            if (nation.getBank().get() + amount > limit) {
                KingdomsLang.COMMAND_BANK_DEPOSIT_LIMIT.sendMessage(player, "amount", amount, "limit", limit);
                return CommandResult.FAILED;
            }

            nation.getBank().add(amount);
            ServiceVault.withdraw(player, amount);
            KingdomsLang.COMMAND_NATION_BANK_DEPOSIT_SUCCESS.sendMessage(player, "amount", amount, "translated", amount, "balance", ServiceVault.getMoney(player));
        } else KingdomsLang.COMMAND_NATION_BANK_UNKNOWN_TRANSACTION.sendMessage(player, "transaction", transaction);

        // Also reached after the unknown-transaction message, so that path returns SUCCESS.
        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {

        // Suggests the two transaction names for the first argument and an amount hint for the
        // second.
        if (context.isAtArg(0)) return Arrays.asList("deposit", "withdraw");
        else if (context.isAtArg(1)) return Collections.singletonList("<amount>");
        return new ArrayList<>();
    }
}

/*
 * Runs the same conversion as the sell command on the stack in the sender's main hand and only
 * reports its total worth, leaving the inventory and the kingdom untouched.
 */
package org.renvaro.commands.general.others;

import java.util.Collections;

import org.bukkit.inventory.ItemStack;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.resourcepoints.ResourcePointManager;
import org.renvaro.utils.internal.numbers.Numbers;

/**
 * Tells whether the items in the sender's hand can be traded for resource points ({@link CommandSell}), and
 * for how many.
 */
public class CommandTradable extends KingdomsCommand {
    public CommandTradable() {
        super("tradable", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Only a player is required, so the worth can be checked without belonging to a kingdom.
        context.assertPlayer();
        ItemStack item = context.senderAsPlayer().getInventory().getItemInMainHand();
        if (item == null || item.getType().isAir()) return context.fail(KingdomsLang.COMMAND_SELL_NO_ITEM);

        double worth = ResourcePointManager.convertToResourcePoints(Collections.singletonList(item), null).getTotalWorth();
        // Fails with the same message the sell command uses for items worth zero or less.
        if (worth <= 0) return context.fail(KingdomsLang.COMMAND_SELL_NOT_TRADABLE);
        context.sendMessage(KingdomsLang.COMMAND_TRADABLE_WORTH, "amount", Numbers.toFancyNumber(worth));
        return CommandResult.SUCCESS;
    }
}

/*
 * Converts the stack in the sender's main hand with ResourcePointManager and passes the result to
 * KingdomPlayer.donate. Unless the returned event is cancelled, it clears the hand, gives back the
 * event's leftovers and adds the event's amount to the kingdom's resource points. The worth check
 * comes first, so items worth nothing never reach donate.
 */
package org.renvaro.commands.general.others;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.events.general.GroupResourcePointConvertEvent;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.resourcepoints.ConvertedResourcePoints;
import org.renvaro.managers.resourcepoints.ResourcePointManager;
import org.renvaro.utils.internal.numbers.Numbers;

/**
 * Trades the items in the sender's hand for resource points of the kingdom, as the nexus's converter does.
 */
public class CommandSell extends KingdomsCommand {
    public CommandSell() {
        super("sell", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null || item.getType().isAir()) return context.fail(KingdomsLang.COMMAND_SELL_NO_ITEM);

        ConvertedResourcePoints converted = ResourcePointManager.convertToResourcePoints(Collections.singletonList(item), null);
        // A worth of zero or below means the item has no resource point value.
        if (converted.getTotalWorth() <= 0) return context.fail(KingdomsLang.COMMAND_SELL_NOT_TRADABLE);

        Kingdom kingdom = context.getKingdom();
        GroupResourcePointConvertEvent event = context.getKingdomPlayer().donate(kingdom, converted);
        // A cancelled event leaves the hand untouched and this command sends nothing.
        if (event.isCancelled()) return CommandResult.FAILED;

        // The items are taken; what the conversion (or a listener) left over is given back.
        player.getInventory().setItemInMainHand(null);
        Collection<ItemStack> leftOvers = event.getLeftOvers();
        if (leftOvers != null && !leftOvers.isEmpty()) player.getInventory().addItem(leftOvers.toArray(new ItemStack[0]));

        // The amount credited and reported is the event's, not the conversion's total.
        double amount = event.getAmount();
        kingdom.getResourcePoints().add(amount);
        context.sendMessage(KingdomsLang.COMMAND_SELL_SOLD, "amount", Numbers.toFancyNumber(amount));
        return CommandResult.SUCCESS;
    }
}

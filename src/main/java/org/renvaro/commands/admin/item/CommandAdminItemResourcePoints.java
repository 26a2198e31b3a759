/*
 * Reports the resource-point value of the stack in the sender's main hand, both per item and for
 * the whole stack. Only players can run it.
 */
package org.renvaro.commands.admin.item;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.managers.resourcepoints.ResourcePointManager;

/**
 * {@code /k admin item resourcePoints}: tells what the item in the sender's hand is worth in resource points when
 * members donate it (resource-points.worth in config.yml).
 */
public class CommandAdminItemResourcePoints extends KingdomsCommand {
    public CommandAdminItemResourcePoints(KingdomsParentCommand parent) {
        super("resourcePoints", parent);
    }

    @Override
    public CommandResult execute(CommandContext ctx) {
        ctx.assertPlayer();
        ItemStack item = ctx.senderAsPlayer().getInventory().getItemInMainHand();
        // A null or air item has no worth to report, so the command stops here.
        if (item == null || item.getType() == Material.AIR) return ctx.fail(new StaticMessenger("{$e}Hold the item in your hand."));
        // Per-item value from ResourcePointManager; the total is this times the stack amount. For
        // example, 16 items worth 2.5 each are reported as 40.0 in all.
        double worth = ResourcePointManager.getWorth(item);
        ctx.sendMessage(new StaticMessenger("{$s}" + item.getAmount() + "x " + item.getType().name() + " {$p}is worth {$s}"
                + worth * item.getAmount() + " {$p}resource points {$sep}({$s}" + worth + " {$p}each{$sep})"));
        return CommandResult.SUCCESS;
    }
}

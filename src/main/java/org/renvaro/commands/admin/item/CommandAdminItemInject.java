package org.renvaro.commands.admin.item;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.item.KingdomItem;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.nbt.tag.NBTTagCompound;
import org.renvaro.platform.bukkit.item.ItemNBT;

/**
 * {@code /k admin item inject}: makes the item in the sender's hand a kingdom item by injecting the "Kingdoms"
 * compound into its NBT (with its version and creation time), so that kingdom data can be given to it.
 */
public class CommandAdminItemInject extends KingdomsCommand {
    public CommandAdminItemInject(KingdomsParentCommand parent) {
        super("inject", parent);
    }

    @Override
    public CommandResult execute(CommandContext ctx) {
        ctx.assertPlayer();
        Player player = ctx.senderAsPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        // An empty hand reads as AIR; there is nothing to inject into.
        if (item == null || item.getType() == Material.AIR) return ctx.fail(new StaticMessenger("{$e}Hold the item in your hand."));
        // Refused before the tag is touched, so an item that already is one keeps what it holds.
        if (KingdomItem.isKingdomItem(item)) return ctx.fail(new StaticMessenger("{$e}This item is already a kingdom item."));

        NBTTagCompound nbt = ItemNBT.getTag(item);
        nbt.set("Kingdoms", NBTTagCompound.empty());
        // The stack returned by setTag is the one that gets wrapped, so the new compound is on it.
        KingdomItem kingdomItem = KingdomItem.getKingdomItem(ItemNBT.setTag(item, nbt));
        // Writes the kingdom data onto the wrapped item before it goes back in the hand.
        kingdomItem.applyChanges();
        // The changed stack replaces what was held, since the change was made on the stack
        // returned by setTag.
        player.getInventory().setItemInMainHand(kingdomItem.getItem());
        ctx.sendMessage(new StaticMessenger("{$p}The item in your hand is now a kingdom item."));
        return CommandResult.SUCCESS;
    }
}

/*
 * Gives a turret item, built from a style in TurretRegistry, to a player. execute checks the style
 * name, then an optional amount, then an optional target. It requires the target to be in a
 * kingdom before building the item. tabComplete mirrors those three argument positions.
 */
package org.renvaro.commands.admin.item;

import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.item.KingdomItemCreateSettings;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.internal.functional.Fn;
import org.renvaro.utils.string.Strings;

public class CommandAdminItemTurret extends KingdomsCommand {
    public CommandAdminItemTurret(KingdomsParentCommand parent) {
        super("turret", parent);
    }

    @Override
    public CommandResult execute(CommandContext ctx) {
        ctx.requireArgs(1);
        // The lowercasing uses Locale.ENGLISH so the key lookup is the same on any server default
        // locale.
        KingdomBuildingStyle style = TurretRegistry.get().getStyles().get(ctx.arg(0).toLowerCase(Locale.ENGLISH));
        if (style == null) {
            // Lists every registered turret style for the error. For keys a and b it yields
            // "&6a&8, &6b".
            String styles = Strings.join("&8, ", TurretRegistry.get().getStyles().keySet(), key -> "&6" + key);
            ctx.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_TURRET_UNKNOWN_STYLE, "style", ctx.arg(0), "styles", styles);
            return CommandResult.FAILED;
        }

        if (!style.hasItem()) {
            ctx.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_STYLE_HAS_NO_ITEM, "style", ctx.arg(0));
            return CommandResult.FAILED;
        }

        int amount = 1;

        // When no amount is given it stays 1. A non-numeric second argument fails before parseInt
        // is reached, and amounts of 0 or less are refused.
        if (ctx.hasArgs(2)) {
            if (!ctx.isNumber(1)) {
                ctx.sendError(KingdomsLang.INVALID_NUMBER, "arg", ctx.arg(1));
                return CommandResult.FAILED;
            } else {
                amount = Integer.parseInt(ctx.arg(1));
                if (amount <= 0) {
                    ctx.sendError(KingdomsLang.INVALID_AMOUNT, "amount", amount);
                    return CommandResult.FAILED;
                }
            }
        }

        Player target;
        // A third argument names the target player. If getPlayer returns null, the command fails
        // without sending another message from here.
        if (ctx.hasArgs(3)) {
            target = ctx.getPlayer(2);
            if (target == null)
                return CommandResult.FAILED;
        } else {
            // With no target argument the sender is the target, so a sender who is not a player
            // gets wrongUsage.
            if (!ctx.isPlayer()) {
                ctx.wrongUsage();
                return CommandResult.FAILED;
            }
            target = ctx.senderAsPlayer();
        }

        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(target);
        Kingdom k = kp.getKingdom();
        // The kingdom is passed into the item settings, so the target must belong to one.
        if (k == null) {
            ctx.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_NEEDS_KINGDOM);
            return CommandResult.FAILED;
        }

        // Builds a single item and then sets its stack size to the amount. giveOrDrop delivers it
        // to the target.
        ItemStack item = style.buildItem(new KingdomItemCreateSettings(k, kp)).getItem();
        item.setAmount(amount);
        XItemStack.giveOrDrop(target, item);
        // The style name goes into the reply exactly as the sender typed it.
        ctx.sendMessage(KingdomsLang.COMMAND_ADMIN_ITEM_TURRET_DONE,
                "amount", amount,
                "item", ctx.arg(0),
                "target", target.getName());

        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext ctx) {
        // Suggests styles that have items at position 0, an amount hint at 1, and players at 2.
        // Later positions get an empty list.
        if (ctx.isAtArg(0)) {
            return CommandAdminItem.getValidStyles(Fn.cast(TurretRegistry.get().getStyles()));
        } else if (ctx.isAtArg(1)) {
            return tabComplete("&9[amount]");
        } else if (ctx.isAtArg(2)) {
            return ctx.getPlayers(2);
        } else return emptyTab();
    }
}

/*
 * Gives a structure item, built from a style in StructureRegistry, to a player. execute checks its
 * arguments in order: style name, optional amount, then optional target. It needs the target to
 * belong to a kingdom before building the item. tabComplete suggests values for the same three
 * positions.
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
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.internal.functional.Fn;
import org.renvaro.utils.string.Strings;

public class CommandAdminItemStructure extends KingdomsCommand {
    public CommandAdminItemStructure(KingdomsParentCommand parent) {
        super("structure", parent);
    }

    @Override
    public CommandResult execute(CommandContext ctx) {
        ctx.requireArgs(1);
        // Lowercases with a fixed locale so the lookup does not depend on the server's default
        // locale, such as Turkish dotless i rules.
        KingdomBuildingStyle style = StructureRegistry.get().getStyles().get(ctx.arg(0).toLowerCase(Locale.ENGLISH));
        if (style == null) {
            // Builds the list of known styles for the error message. For keys a and b it gives
            // "&6a&8, &6b".
            String styles = Strings.join("&8, ", StructureRegistry.get().getStyles().keySet(), key -> "&6" + key);
            ctx.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_STRUCTURE_UNKNOWN_STYLE, "style", ctx.arg(0), "styles", styles);
            return CommandResult.FAILED;
        }

        if (!style.hasItem()) {
            ctx.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_STYLE_HAS_NO_ITEM, "style", ctx.arg(0));
            return CommandResult.FAILED;
        }

        int amount = 1;

        // The amount is optional and defaults to 1. isNumber is checked before parseInt, and any
        // value of zero or below, such as "0" or "-3", fails with INVALID_AMOUNT.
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
        // A target name is read only when a third argument is given. A null player ends the
        // command with no further message sent here.
        if (ctx.hasArgs(3)) {
            target = ctx.getPlayer(2);
            if (target == null)
                return CommandResult.FAILED;
        } else {
            // Without a target argument the sender receives the item, so a console sender gets the
            // usage message instead.
            if (!ctx.isPlayer()) {
                ctx.wrongUsage();
                return CommandResult.FAILED;
            }
            target = ctx.senderAsPlayer();
        }

        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(target);
        Kingdom k = kp.getKingdom();
        // The item settings are built from both the kingdom and the player, so a player without a
        // kingdom cannot receive one.
        if (k == null) {
            ctx.sendError(KingdomsLang.COMMAND_ADMIN_ITEM_NEEDS_KINGDOM);
            return CommandResult.FAILED;
        }

        // The item is built once and its stack size is then set to the requested amount.
        // giveOrDrop hands it to the target.
        ItemStack item = style.buildItem(new KingdomItemCreateSettings(k, kp)).getItem();
        item.setAmount(amount);
        XItemStack.giveOrDrop(target, item);
        // The reply uses the style name as typed, not its lowercased form.
        ctx.sendMessage(KingdomsLang.COMMAND_ADMIN_ITEM_STRUCTURE_DONE,
                "amount", amount,
                "item", ctx.arg(0),
                "target", target.getName());

        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext ctx) {
        // Position 0 suggests styles that have items, position 1 shows an amount hint, and
        // position 2 lists players. Any later position gets no suggestions.
        if (ctx.isAtArg(0)) {
            return CommandAdminItem.getValidStyles(Fn.cast(StructureRegistry.get().getStyles()));
        } else if (ctx.isAtArg(1)) {
            return tabComplete("&9[amount]");
        } else if (ctx.isAtArg(2)) {
            return ctx.getPlayers(2);
        } else return emptyTab();
    }
}

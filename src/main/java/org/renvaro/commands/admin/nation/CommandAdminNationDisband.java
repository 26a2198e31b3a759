/*
 * Disbands a nation named by the first argument as an admin action and confirms this to the
 * sender. It can then broadcast the disband to all online players. A second argument of "silent"
 * suppresses that broadcast. tabComplete suggests nation names and the word "silent".
 */
package org.renvaro.commands.admin.nation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Nation;
import org.renvaro.events.general.GroupDisband;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;

public class CommandAdminNationDisband extends KingdomsCommand {
    public CommandAdminNationDisband(KingdomsParentCommand parent) {
        super("disband", parent);
    }

    @Override
    public CommandResult execute(CommandContext ctx) {
        ctx.requireArgs(1);

        String[] args = ctx.args;
        CommandSender sender = ctx.getMessageReceiver();
        // A null result means no nation has that name, and the command stops with
        // NOT_FOUND_NATION.
        Group nation = Nation.getNation(args[0]);
        if (nation == null) {
            KingdomsLang.NOT_FOUND_NATION.sendMessage(sender);
            return CommandResult.FAILED;
        }

        // Disbands with the ADMIN reason. If the returned event is cancelled, the command fails
        // and the sender gets no message from here.
        if (nation.disband(GroupDisband.Reason.ADMIN).isCancelled())
            return CommandResult.FAILED;
        KingdomsLang.COMMAND_ADMIN_NATION_DISBAND_SUCCESS.sendMessage(sender, "nation", nation.getName());

        // isAtArg(0) is checked first, so args[1] is read only when that check is false. A second
        // argument equal to "silent", in any case, skips the broadcast.
        if (ctx.isAtArg(0) || !args[1].equalsIgnoreCase("silent")) {
            // The broadcast also needs DISBAND_ANNOUNCE turned on in the config. It names the
            // sender as the player who disbanded the nation.
            if (KingdomsConfig.DISBAND_ANNOUNCE.getBoolean()) {
                for (Player online : Bukkit.getOnlinePlayers())
                    KingdomsLang.COMMAND_ADMIN_NATION_DISBAND_ANNOUNCE.sendMessage(online, "player", sender.getName(), "nation", nation.getName());
            }
        }
        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext ctx) {
        // Position 0 offers nation names, position 1 offers "silent", and later positions offer
        // nothing.
        if (ctx.isAtArg(0)) return ctx.getNations(0);
        else if (ctx.isAtArg(1)) return Collections.singletonList("silent");
        else return new ArrayList<>();
    }
}

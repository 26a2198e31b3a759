/*
 * Toggles or sets PvP for the sender or, with the others permission, for a named player, then
 * reports the new state to the sender.
 */
package org.renvaro.commands.general.invasions;

import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;

public class CommandPvP extends KingdomsCommand {

    public CommandPvP() {
        super("pvp", true);
    }

    @Override
    public CommandResult execute(CommandContext args) {
        Player player;
        // With a first argument, the target is that player and the others permission is required.
        // Without one, the sender must be a player and targets themself.
        if (args.hasArgs(1)) {
            if (!args.hasPermission(KingdomsDefaultPluginPermission.COMMAND_PVP_OTHERS)) {
                args.sendError(KingdomsLang.COMMAND_PVP_OTHERS_PERMISSION);
                return CommandResult.FAILED;
            }
            if ((player = args.getPlayer(0)) == null) return CommandResult.FAILED;
        } else {
            if (args.assertPlayer()) return CommandResult.FAILED;
            player = args.senderAsPlayer();
        }

        Boolean enable;

        KingdomPlayer pl = KingdomPlayer.getKingdomPlayer(player);
        // /k pvp [player] true
        if (args.hasArgs(2)) {
            // An unparsable second argument fails the command. With no second argument the current
            // state is flipped, so off becomes on.
            if ((enable = args.parseBool(1)) == null) return CommandResult.FAILED;
        } else enable = !pl.isPvp();


        // The message is chosen from the new value before it is stored, and it goes to the sender
        // even when another player was changed.
        args.sendMessage(enable ? KingdomsLang.COMMAND_PVP_ON : KingdomsLang.COMMAND_PVP_OFF);
        pl.setPvp(enable);
        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext args) {
        // Only holders of the others permission get any suggestions.
        if (args.hasPermission(KingdomsDefaultPluginPermission.COMMAND_PVP_OTHERS)) {
            if (args.isAtArg(1)) return args.getPlayers(0);
            else if (args.isAtArg(2)) return tabComplete("on", "off");
        }
        return emptyTab();
    }
}

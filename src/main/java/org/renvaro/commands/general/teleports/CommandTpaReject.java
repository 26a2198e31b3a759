/*
 * Rejects a pending teleport request. It reuses CommandTpaAccept.takeRequester, which chooses and
 * removes the request and sets the requester and target variables. Both the confirmation to the
 * sender and the notice to the requester use those variables. Tab completion also comes from the
 * accept command.
 */
package org.renvaro.commands.general.teleports;

import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.locale.KingdomsLang;

/**
 * Rejects a {@code /k tpa} request (the one of the named player, or the only one).
 */
public class CommandTpaReject extends KingdomsCommand {
    public CommandTpaReject() {
        super("tpareject", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        Player requester = CommandTpaAccept.takeRequester(context);
        if (requester == null) return CommandResult.FAILED;
        context.sendMessage(KingdomsLang.COMMAND_TPA_REJECTED);
        // The notice goes only to the requester, who takeRequester has already confirmed is
        // online.
        context.sendMessage(requester, KingdomsLang.COMMAND_TPA_REJECTED_NOTIFY);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return CommandTpaAccept.requesters(context);
    }
}

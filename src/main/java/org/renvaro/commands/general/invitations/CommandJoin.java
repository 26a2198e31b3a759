package org.renvaro.commands.general.invitations;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

public class CommandJoin extends KingdomsCommand {

    public CommandJoin() {
        super("join", true);
    }

    @Override
    public CommandResult execute(CommandContext commandContext) {
        commandContext.assertPlayer();
        commandContext.requireArgs(1);

        Player player = commandContext.senderAsPlayer();
        KingdomPlayer joiningPlayer = KingdomPlayer.getKingdomPlayer(player);
        if (joiningPlayer.hasKingdom()) {
            KingdomsLang.COMMAND_JOIN_ALREADY_IN_KINGDOM.sendMessage(player);
            return CommandResult.FAILED;
        }

        Kingdom kingdom;
        if ((kingdom = commandContext.getKingdom(0)) == null) return CommandResult.FAILED;
        if (kingdom.requiresInvite()) {
            commandContext.var("kingdom", kingdom.getName());
            return commandContext.fail(KingdomsLang.COMMAND_JOIN_REQUIRES_INVITE);
        }

        KingdomsLang lang;
        if ((lang = CommandAccept.checkRequirementsToJoin(player, kingdom)) != null) {
            lang.sendError(player, new MessagePlaceholderProvider().withContext(kingdom));
            return CommandResult.FAILED;
        }
        joiningPlayer.joinKingdom(kingdom);

        for (Player member : kingdom.getOnlineMembers())
            commandContext.sendMessage(member, KingdomsLang.COMMAND_JOIN_JOINED);

        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext commandContext) {
        if (!commandContext.isPlayer() || !commandContext.isAtArg(0)) return commandContext.emptyTab();

        KingdomPlayer player;
        if ((player = commandContext.getKingdomPlayer()).hasKingdom()) return new ArrayList<>();
        return commandContext.getKingdoms(0);
    }
}

/*
 * Clears the sender's kingdom home by calling CommandSetHome.setHome with a null location. It is
 * gated by the same SET_HOME permission as setting a home, and online members are told once the
 * home is cleared.
 */
package org.renvaro.commands.general.home;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;

/**
 * Removes the kingdom home.
 */
public class CommandUnsetHome extends KingdomsCommand {
    public CommandUnsetHome() {
        super("unsethome", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.SET_HOME)) {
            StandardKingdomPermission.SET_HOME.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        Kingdom kingdom = kingdomPlayer.getKingdom();
        // This check comes first, so a kingdom without a home gets its own message instead of
        // firing a change that has nothing to remove.
        if (kingdom.getHome() == null) return context.fail(KingdomsLang.COMMAND_UNSETHOME_NOT_SET);
        // A true result means a listener cancelled the removal, so the home stays as it was.
        if (CommandSetHome.setHome(kingdom, null, kingdomPlayer)) return CommandResult.FAILED;
        for (Player member : kingdom.getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_UNSETHOME_UNSET);
        return CommandResult.SUCCESS;
    }
}

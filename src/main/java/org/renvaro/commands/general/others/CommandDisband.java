/*
 * Checks that the sender is the king and may ask for a yes/no confirmation. It then disbands the
 * kingdom through Kingdom.disband and, unless that event is cancelled, tells the sender. The
 * DISBAND_ANNOUNCE config chooses whether the announcement goes to every online player or only to
 * the kingdom's other online members.
 */
package org.renvaro.commands.general.others;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.locale.KingdomsLang;

/**
 * The king disbands the kingdom, after confirming it when the config asks for that.
 */
public class CommandDisband extends KingdomsCommand {
    public CommandDisband() {
        super("disband", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        Kingdom kingdom = context.getKingdom();
        // Set before the king check so the refusal message can name the kingdom too.
        context.var("kingdom", kingdom.getName());
        if (!player.getUniqueId().equals(kingdom.getKingId())) return context.fail(KingdomsLang.COMMAND_DISBAND_KING_ONLY);

        // Runs before anything changes, and only when DISBAND_CONFIRM is on.
        if (KingdomsConfig.DISBAND_CONFIRM.getBoolean()) context.requireYesNo(KingdomsLang.COMMAND_DISBAND_CONFIRMATION);

        // The members are gathered first: after the disband the kingdom has none.
        List<Player> members = kingdom.getOnlineMembers();
        if (kingdom.disband(GroupDisband.Reason.SELF).isCancelled()) return CommandResult.FAILED;

        context.sendMessage(KingdomsLang.COMMAND_DISBAND_SUCCESS);
        if (KingdomsConfig.DISBAND_ANNOUNCE.getBoolean()) {
            for (Player online : Bukkit.getOnlinePlayers()) context.sendMessage(online, KingdomsLang.COMMAND_DISBAND_ANNOUNCE);
        } else {
            // The sender is skipped by reference, having already had the success message.
            for (Player member : members) if (member != player) context.sendMessage(member, KingdomsLang.COMMAND_DISBAND_ANNOUNCE);
        }
        return CommandResult.SUCCESS;
    }
}

package org.renvaro.commands.general.invitations;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.KingdomRequest;
import org.renvaro.constants.player.KingdomInvite;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;

public class CommandDecline extends KingdomsCommand {

    public CommandDecline() {
        super("decline", true);
    }

    @Override
    public CommandResult execute(CommandContext commandContext) {
        commandContext.assertPlayer();

        Player player = commandContext.senderAsPlayer();
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        Map<UUID, KingdomInvite> invitations;
        if ((invitations = kingdomPlayer.getInvites()).isEmpty()) {
            KingdomsLang.COMMAND_DECLINE_NO_INVITES.sendMessage(player);
            return CommandResult.FAILED;
        }

        Kingdom kingdom;
        if (!commandContext.hasArgs(1)) {
            if (invitations.size() != 1) {
                KingdomsLang.COMMAND_DECLINE_MULTIPLE_INVITES.sendMessage(player);
                return CommandResult.FAILED;
            }

            Map.Entry<UUID, KingdomInvite> entry = invitations.entrySet().iterator().next();
            kingdom = Kingdom.getKingdom(entry.getKey());
        } else {
            if (commandContext.argEquals(0, "*")) {
                declineAll(player);
                return CommandResult.FAILED;
            }

            if ((kingdom = commandContext.getKingdom(0)) == null) return CommandResult.FAILED;
        }

        decline(player, kingdom);

        return CommandResult.SUCCESS;
    }

    public static void declineAll(Player player) {
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        Map<UUID, KingdomInvite> invitations = kingdomPlayer.getInvites();

        KingdomsLang.COMMAND_DECLINE_ALL.sendMessage(player, "invites", invitations.size());
        for (UUID kingdom : invitations.keySet().toArray(new UUID[0]))
            decline(player, Kingdom.getKingdom(kingdom));
        invitations.clear();
    }

    public static void decline(Player player, Kingdom kingdom) {
        if (kingdom == null) {
            KingdomsLang.COMMAND_DECLINE_NO_LONGER_EXISTS.sendMessage(player);
            return;
        }

        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        KingdomRequest request;
        if ((request = kingdomPlayer.getInvites().remove(kingdom.getId())) == null) {
            KingdomsLang.COMMAND_DECLINE_NOT_INVITED.sendMessage(player, "kingdom", kingdom.getName());
            return;
        }
        if (!request.canAccept()) {
            KingdomsLang.COMMAND_DECLINE_EXPIRED.sendMessage(player, "kingdom", kingdom.getName());
            return;
        }

        KingdomPlayer inviterPlayer;
        OfflinePlayer inviter = (inviterPlayer = request.getKingdomPlayer()).getOfflinePlayer();
        KingdomsLang.COMMAND_DECLINE_DECLINED.sendMessage(player, "inviter", inviter.getName(), "kingdom", kingdom.getName());
        if (inviter.isOnline())
            KingdomsLang.COMMAND_DECLINE_NOTIFY
                    .sendMessage((Player) inviter, "name", player.getName());
    }
}

/*
 * Handles handing over the crown: only the player whose id is the kingdom's king id may use it,
 * and the target must be another member of the same kingdom. After a yes/no confirmation, setKing
 * returns an event that may be cancelled or may carry a different new king. The announcement to
 * online members names the king taken from that event.
 */
package org.renvaro.commands.general.ranking;

import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.KingdomKingChangeEvent;
import org.renvaro.locale.KingdomsLang;

/**
 * The king gives the crown to another member, after confirming; the old king gets the rank below.
 */
public class CommandKing extends KingdomsCommand {
    public CommandKing() {
        super("king", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);

        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        Kingdom kingdom = kingdomPlayer.getKingdom();
        // Kingship is checked against the kingdom's stored king id, not against the sender's rank.
        if (!player.getUniqueId().equals(kingdom.getKingId())) return context.fail(KingdomsLang.COMMAND_KING_KING_ONLY);

        OfflinePlayer target = context.getOfflinePlayer(0);
        if (target == null) return CommandResult.FAILED;
        if (target.getUniqueId().equals(player.getUniqueId())) return context.fail(KingdomsLang.COMMAND_KING_ALREADY_KING);

        KingdomPlayer newKing = KingdomPlayer.getKingdomPlayer(target);
        // The not-a-member reply is the kick command's message, so it is given the kicked
        // variable.
        if (!kingdom.isMember(newKing)) {
            context.var("kicked", target.getName());
            return context.fail(KingdomsLang.COMMAND_KICK_NOT_IN_KINGDOM);
        }

        // The confirmation message can name the chosen player only because this variable is set
        // first.
        context.var("king", target.getName());
        context.requireYesNo(KingdomsLang.COMMAND_KING_CONFIRMATION);

        KingdomKingChangeEvent event = kingdom.setKing(newKing, KingdomKingChangeEvent.Reason.CHOSEN);
        if (event.isCancelled()) return CommandResult.FAILED;

        // Listeners may choose another king.
        context.var("king", event.getNewKing().getName());
        // The message is filled from the context's variables, which now hold the event's new king
        // rather than the typed name.
        for (Player member : kingdom.getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_KING_CHANGED);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        // Tab completion works only on the first argument and needs a kingdom for the sender.
        if (!context.isAtArg(0) || context.getKingdom() == null) return context.emptyTab();
        return context.getKingdomPlayers(context.getKingdom(), 0);
    }
}

/*
 * Deletes one pending relation request that another kingdom sent to the sender's kingdom, then
 * tells the sender's online members. Requests live in the receiving kingdom's request map, keyed
 * by the requester's id.
 */
package org.renvaro.commands.general.relation;

import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.locale.KingdomsLang;

/**
 * Turns down the relation request another kingdom sent to the sender's kingdom.
 */
public class CommandRejectRelation extends KingdomsCommand {
    public CommandRejectRelation() {
        super("rejectrelation", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);
        Kingdom kingdom = context.getKingdom();
        // A null result ends the command without a further message from this class.
        Kingdom requester = context.getKingdom(0);
        if (requester == null) return CommandResult.FAILED;
        context.var("kingdom", requester.getName());

        // Removing and checking happen in one step: a null return means no request from that
        // kingdom was stored, so nothing changes.
        if (kingdom.getRelationshipRequests().remove(requester.getId()) == null)
            return context.fail(KingdomsLang.COMMAND_REJECTRELATION_NOT_REQUESTED);
        // Only the rejecting kingdom's online members are told; nothing is sent to the requester
        // here.
        for (Player member : kingdom.getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_REJECTRELATION_REJECTED);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        // Console senders and players without a kingdom get no suggestions.
        Kingdom kingdom = context.isPlayer() ? context.getKingdom() : null;
        if (kingdom == null || !context.isAtArg(0)) return context.emptyTab();
        // Each candidate name is resolved again, and only kingdoms with a request pending in this
        // kingdom's map are offered.
        return context.getKingdoms(0, name -> {
            Kingdom other = Kingdom.getKingdom(name);
            return other != null && kingdom.getRelationshipRequests().containsKey(other.getId());
        });
    }
}

/*
 * Withdraws a relation request the sender's kingdom made earlier and tells its online members.
 * Because requests are kept by the receiving kingdom, this reads and changes the target kingdom's
 * request map, where the reject command works on its own.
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
 * Withdraws the relation request the sender's kingdom sent to another kingdom.
 */
public class CommandRevoke extends KingdomsCommand {
    public CommandRevoke() {
        super("revoke", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);
        Kingdom kingdom = context.getKingdom();
        Kingdom target = context.getKingdom(0);
        // A target name that resolves to no kingdom fails here with no further message from this
        // class.
        if (target == null) return CommandResult.FAILED;
        context.var("kingdom", target.getName());

        // A request is stored on the kingdom it was sent to, under the sender's id.
        if (target.getRelationshipRequests().remove(kingdom.getId()) == null)
            return context.fail(KingdomsLang.COMMAND_REVOKE_NOT_REQUESTED);
        // Only the revoking kingdom hears of it; the target kingdom's members get no message from
        // this code.
        for (Player member : kingdom.getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_REVOKE_REVOKED);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        // No suggestions for console senders or players without a kingdom.
        Kingdom kingdom = context.isPlayer() ? context.getKingdom() : null;
        if (kingdom == null || !context.isAtArg(0)) return context.emptyTab();
        // Only kingdoms whose request maps hold an entry under this kingdom's id are offered,
        // which are the requests that can still be revoked.
        return context.getKingdoms(0, name -> {
            Kingdom other = Kingdom.getKingdom(name);
            return other != null && other.getRelationshipRequests().containsKey(kingdom.getId());
        });
    }
}

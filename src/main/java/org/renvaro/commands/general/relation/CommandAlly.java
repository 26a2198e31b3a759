/*
 * Sends or accepts an ally request by passing the ally relation to the shared relation processor,
 * for both running and tab completion.
 */
package org.renvaro.commands.general.relation;

import java.util.List;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.model.relationships.KingdomRelation;

/**
 * Asks another kingdom for the ally relation, or accepts its request for it.
 */
public class CommandAlly extends KingdomsCommand {
    public CommandAlly() {
        super("ally", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // The third argument is the text looked up under the accepted key; truce passes the same
        // key, while enemy passes declared.
        return RelationalCommandProcessor.execute(KingdomRelation.ALLY, context, context.lang("accepted"));
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return RelationalCommandProcessor.tabComplete(KingdomRelation.ALLY, context);
    }
}
